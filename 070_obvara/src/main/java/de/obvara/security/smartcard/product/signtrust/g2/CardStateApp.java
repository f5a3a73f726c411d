/*
 * Reports a display label and a serial number for signtrust g2 cards. The label is derived only
 * from the restriction value chosen at construction, and the serial number comes from the card.
 */
package de.obvara.security.smartcard.product.signtrust.g2;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.Starcos32Tools;
import de.obvara.tools.hex.HexTools;

public class CardStateApp extends AbstractCardStateApp {

	/**
	 * Holds the value CommonAppFactory read from the EF_PWDD record, or -1 when the card gives
	 * none.
	 */
	private final int qSigRestriction;

	public CardStateApp(final ICardProduct cardProduct,
			final ICardConnection cardConnection, final int qSigRestriction) throws CardApplicationException {
		super(cardProduct, cardConnection);
		this.qSigRestriction = qSigRestriction;
	}

	@Override
	public String getLabel() {
		// For example, 100 gives "Signtrust M-Card 100" and 1 gives "Signtrust Card". Any other
		// value, including -1, gives "Signtrust M-Card".
		switch (qSigRestriction) {
		case 100:
			return "Signtrust M-Card 100";
		case 0x01:
			return "Signtrust Card";
		default:
			return "Signtrust M-Card";
		}
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		byte[] serialNumberBytes = Starcos32Tools.getSerialNumber(
				getCardProduct(), getCardConnection());
		// An empty serial number is reported as "00" rather than as an empty string.
		if (serialNumberBytes.length > 0) {
			return HexTools.bytesToHexString(serialNumberBytes);
		} else {
			return "00";
		}
	}

}
