/*
 * Base for card management applications that adds two pieces of PIN state to
 * CardApplicationAdapter. The array of supported PIN descriptions is fixed at construction. The
 * PIN chosen through setPinInfo is what getAuthenticationPinInfo returns. Messages come from this
 * package's shared bundle.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.tools.message.MessageBundle;

abstract public class AbstractCardManagementApp extends CardApplicationAdapter
		implements ICardManagementApplication {
	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null until setPinInfo is called.
	 */
	private IPinInfo pinInfo;

	private IPinInfo[] supportedPinInfos;

	public AbstractCardManagementApp(ICardProduct cardSupportProvider,
			ICardConnection cardChannel, IPinInfo[] pinInfos) {
		super(cardSupportProvider, cardChannel);
		supportedPinInfos = pinInfos;
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return pinInfo;
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return Msg;
	}

	public IPinInfo[] getSupportedPinInfos() {
		return supportedPinInfos;
	}

	public void setPinInfo(IPinInfo pinInfo) {
		this.pinInfo = pinInfo;
	}
}
