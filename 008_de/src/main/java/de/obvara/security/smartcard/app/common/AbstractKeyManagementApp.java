/*
 * Base for key management applications that holds one PIN info, set through setPinInfo, and
 * reports it as the authentication PIN. It also supplies the package message bundle to the
 * adapter's message lookups.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.MessageBundle;

public abstract class AbstractKeyManagementApp extends CardApplicationAdapter implements IKeyManagementApplication {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null until setPinInfo is called, and returned unchanged by both getters.
	 */
	private IPinInfo pinInfo;

	public AbstractKeyManagementApp(ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		super(cardProduct, cardConnection);
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return getPinInfo();
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return Msg;
	}

	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	public void setPinInfo(IPinInfo pinInfo) {
		this.pinInfo = pinInfo;
	}
}
