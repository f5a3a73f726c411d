/*
 * Base for PIN state applications that keeps the supported PIN infos given at construction, plus
 * an authentication PIN info set later. It also supplies the package message bundle.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.MessageBundle;

public abstract class AbstractPinStateApp extends CardApplicationAdapter implements IPinStateApplication {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null until setPinInfo is called; getAuthenticationPinInfo returns it as is.
	 */
	private IPinInfo pinInfo;

	private IPinInfo[] supportedPinInfos;

	public AbstractPinStateApp(ICardProduct cardProduct, ICardConnection cardConnection, IPinInfo[] supportedPinInfos)
			throws CardApplicationException {
		super(cardProduct, cardConnection);
		// The array reference is stored and returned by getSupportedPinInfos without copying.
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

	@Override
	public IPinInfo[] getSupportedPinInfos() {
		return supportedPinInfos;
	}

	public void setPinInfo(IPinInfo pinInfo) {
		this.pinInfo = pinInfo;
	}
}
