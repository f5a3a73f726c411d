/*
 * Reports card state for this product: a fixed label string and a serial number read from the
 * card.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;

public class CardStateApp extends AbstractCardStateApp {

	public CardStateApp(ICardProduct cardProduct, ICardConnection connection) {
		super(cardProduct, connection);
	}

	@Override
	public String getLabel() {
		return "a.sign premium";
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		// The serial number comes from transmitting one fixed command APDU. Whatever data bytes
		// the response carries are converted with HexTools.bytesToHexString, so the length of the
		// string follows the length of the returned data.
		ResponseAPDU response = transmit(new RequestAPDU(0x80, 0xF6, 0x00,
				0x00, 0x08));
		return HexTools.bytesToHexString(response.getData());
	}

}
