package de.obvara.security.smartcard.product.egk.v053;

import de.obvara.security.smartcard.app.common.AbstractInitializeCredentialApp;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.CommonPinCodec;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.egk.EGKTools;

/**
 * Implementation of the "initialize credential" application for EGK v053.
 * <p>
 * This is an example to demonstrate the independent creation of a card
 * application for a different data model. For the concept to work, base card
 * applications must never have ISO7816 commands or similar (as there always
 * will be cases in cards having a restricted or otherwise changed behaviour).
 * The downside of this approach is, that creation of a new application "from
 * scratch" will need implementation of all low-level-access to the card
 * <p>
 * However in this case base classes may be used for some features that are only
 * connected to the semantic of the app interface.
 */
public class InitializeCredentialApp extends AbstractInitializeCredentialApp {

	/**
	 * <p>
	 * Create the concrete application instance.
	 * 
	 * @param cardProduct
	 *            The cardProduct this application is bound to.
	 * @param connection
	 *            The card connection used for APDU I/O.
	 * @param pinInfos
	 * @throws CardApplicationException
	 *             Error.
	 */
	public InitializeCredentialApp(ICardProduct cardProduct,
			ICardConnection connection, IPinInfo[] pinInfos)
			throws CardApplicationException {
		super(cardProduct, connection, pinInfos);
	}

	@Override
	protected CommonPinCodec getTransportPinCodec()
			throws CardApplicationException {
		CommonPinCodec pinCodec = super.getTransportPinCodec();
		if (getPinInfo() != null) {
			ResponseAPDU pinState = EGKTools.getPinState(getFileSystem(),
					getCardTransmitter(), getPinInfo());
			if (pinState.getSw() == 0x62c4) {
				pinCodec.setInsertionOffsetNew(8);
			}
			if (pinState.getSw() == 0x62cf) {
				pinCodec.setInsertionOffsetNew(8);
			}
		}
		return pinCodec;
	}

	@Override
	protected char[] getTransportPinStatic() throws CardApplicationException {
		if (getPinInfo() == null) {
			return null;
		}
		ResponseAPDU pinState = EGKTools.getPinState(getFileSystem(),
				getCardTransmitter(), getPinInfo());
		if (pinState.getSw() == 0x62c4) {
			return new char[0];
		}
		if (pinState.getSw() == 0x62cf) {
			return new char[] {};
		}
		return super.getTransportPinStatic();
	}
}
