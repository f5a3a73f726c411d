/*
 * Base for card management applications: it hands the card product and connection to
 * CardApplicationAdapter, supplies the package message bundle, and keeps the authentication PIN
 * info together with the supported PIN infos fixed at construction. The authentication PIN info
 * stays null until setPinInfo is called.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.MessageBundle;

/**
 * A base class for {@link ICardManagementApplication} implementations.
 */
public abstract class AbstractCardManagementApp extends CardApplicationAdapter
		implements ICardManagementApplication {

	static private final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null after construction; getAuthenticationPinInfo returns whichever value setPinInfo stored
	 * last.
	 */
	private IPinInfo pinInfo;

	private IPinInfo[] supportedPinInfos;

	/**
	 * @param cardType
	 * @param cardConnection
	 * @throws CardApplicationException
	 */
	public AbstractCardManagementApp(ICardProduct cardType,
			ICardConnection cardConnection, IPinInfo[] supportedPinInfos)
			throws CardApplicationException {
		super(cardType, cardConnection);
		// The array reference is stored as given, and getSupportedPinInfos returns that same
		// reference.
		this.supportedPinInfos = supportedPinInfos;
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
