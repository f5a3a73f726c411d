/*
 * Base for file system applications: it passes the card product and connection to
 * CardApplicationAdapter, supplies the package message bundle and holds the PIN info used for
 * authentication, which is set through setPinInfo.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.MessageBundle;

/**
 * A base class for {@link IFileSystemApplication} implementations.
 */
abstract public class AbstractFileSystemApp extends CardApplicationAdapter
		implements IFileSystemApplication {

	static private final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null after construction, so getAuthenticationPinInfo returns null until setPinInfo has been
	 * called.
	 */
	private IPinInfo pinInfo;

	/**
	 * @param cardType
	 * @param cardConnection
	 * @throws CardApplicationException
	 */
	public AbstractFileSystemApp(ICardProduct cardType,
			ICardConnection cardConnection) throws CardApplicationException {
		super(cardType, cardConnection);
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
