/*
 * Base for applications that verify a card holder's PIN: it stores the PIN descriptions it was
 * built with and the one currently chosen through setPinInfo, which getAuthenticationPinInfo then
 * reports to the inherited authentication logic. Nothing is chosen by default, so that PIN info is
 * null until setPinInfo is called.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.tools.message.MessageBundle;

public abstract class AbstractCardHolderAuthenticationApp
		extends
			CardApplicationAdapter
		implements
			ICardHolderAuthenticationApplication {
	private static final MessageBundle Msg = PACKAGE.Messages;

	private IPinInfo pinInfo;

	private IPinInfo[] supportedPinInfos;

	public AbstractCardHolderAuthenticationApp(ICardProduct cardProduct,
			ICardConnection cardConnection, IPinInfo[] supportedPinInfos) throws CardApplicationException {
		super(cardProduct, cardConnection);
		// Stored as given, not copied; getSupportedPinInfos returns this same array.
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

	@Override
	public void setPinInfo(IPinInfo pinInfo) {
		this.pinInfo = pinInfo;
	}

}
