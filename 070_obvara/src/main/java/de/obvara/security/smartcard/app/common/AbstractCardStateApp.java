/*
 * Base for applications that report general card information: issuer and name come from the card
 * product, firmware and hardware versions are fixed at "1.0" unless a subclass overrides them, and
 * no PIN is involved, since the authentication PIN info is always null.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.string.StringTools;

/**
 * A base class for card state applications.
 * 
 */
public abstract class AbstractCardStateApp
		extends
			CardApplicationAdapter implements ICardStateApplication {
	private static final MessageBundle Msg = PACKAGE.Messages;

	public AbstractCardStateApp(ICardProduct cardProduct,
			ICardConnection cardConnection) {
		super(cardProduct, cardConnection);
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return null;
	}

	@Override
	public String getFirmwareVersion() {
		return "1.0";
	}

	@Override
	public String getHardwareVersion() {
		return "1.0";
	}

	@Override
	public String getIssuer() throws CardApplicationException {
		return getCardProduct().getIssuer();
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return Msg;
	}

	@Override
	public String getName() throws CardApplicationException {
		return getCardProduct().getName();
	}

	@Override
	public boolean matchSerialNumber(String serialNumber)
			throws CardApplicationException {
		// An argument StringTools reports as empty never matches, so no comparison is made for it;
		// otherwise the card's serial number must equal the argument exactly, case included.
		if (StringTools.isEmpty(serialNumber)) {
			return false;
		}
		return getSerialNumber().equals(serialNumber);
	}

}
