/*
 * Base for file system card applications that adds one mutable PIN description to
 * CardApplicationAdapter. setPinInfo stores it and getAuthenticationPinInfo returns it, null until
 * it is first set. Localized messages come from this package's shared bundle.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.tools.message.MessageBundle;

abstract public class AbstractFileSystemApp extends CardApplicationAdapter
		implements IFileSystemApplication {
	private static final MessageBundle Msg = PACKAGE.Messages;

	private IPinInfo pinInfo;

	public AbstractFileSystemApp(ICardProduct cardSupportProvider,
			ICardConnection cardChannel) {
		super(cardSupportProvider, cardChannel);
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return pinInfo;
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return Msg;
	}

	public void setPinInfo(IPinInfo pinInfo) {
		this.pinInfo = pinInfo;
	}
}
