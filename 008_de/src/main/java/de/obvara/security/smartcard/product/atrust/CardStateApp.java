/*
 * Card state application that gives a fixed label and reads the serial number from the card with
 * one command of class 0x80, which ISO 7816 leaves to proprietary use.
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

	public CardStateApp(ICardProduct card, ICardConnection cardConnection)
			throws CardApplicationException {
		super(card, cardConnection);
	}

	@Override
    public String getLabel() {
		// Constant text, the same whichever card is inserted.
		return "a.sign premium";
	}

	@Override
    public String getSerialNumber() throws CardApplicationException {
		String result = null;
		// Five bytes are given: class, instruction, two zero parameter bytes and a final 0x08.
		RequestAPDU command = new RequestAPDU(0x80, 0xf6, 0x00, 0x00, 0x08);
		ResponseAPDU response = transmit(command);
		// The serial number is the response data as hex text, via HexTools.
		result = HexTools.bytesToHexString(response.getData());
		return result;
	}

}
