/*
 * Reports card-level information. The label is picked from the restriction count given at
 * construction, and the serial number is read over the connection and written as hex.
 */
package de.obvara.security.smartcard.product.signtrust.g3;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v32.Starcos32Tools;
import de.obvara.tools.hex.HexTools;

public class CardStateApp extends AbstractCardStateApp {

	private final int qSigRestriction;

	public CardStateApp(ICardProduct cardProduct,
			ICardConnection cardConnection, int qSigRestriction) throws CardApplicationException {
		super(cardProduct, cardConnection);
		this.qSigRestriction = qSigRestriction;
	}

	@Override
	public String getLabel() {
		// The values 0x01 and 0x64 (100) each get their own label. Every other value, including
		// the -1 used for no restriction, gives the default label.
		switch (qSigRestriction) {
		case 0x01:
			return "Signtrust Card";
		case 0x64:
			return "Signtrust M-Card 100";
		default:
			return "Signtrust M-Card";
		}
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		// The raw serial bytes are hex-encoded, two digits per byte, so a two-byte number becomes
		// four hex digits.
		byte[] number = Starcos32Tools.getSerialNumber(getCardProduct(),
				getCardConnection());
		if (number.length > 0) {
			return HexTools.bytesToHexString(number);
		} else {
			// an empty serial number is reported as "00"
			return "00";
		}
	}

}
