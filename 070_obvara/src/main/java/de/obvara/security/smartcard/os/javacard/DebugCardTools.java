package de.obvara.security.smartcard.os.javacard;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.CardInfoCardProductFactory;
import de.obvara.security.smartcard.model.CardProductOutlet;
import de.obvara.tools.hex.HexTools;

/**
 * Some pieces of code useful for debugging card operations
 * 
 */
public class DebugCardTools {

	/**
	 * Returns the response data as hex; Le 0x7f is only a first guess at its length.
	 */
	public static String getSentApdu(ICardConnection connection)
			throws CardException {
		// get the data transferred with the last command
		// triggers the party behind the card to re-send...
		ResponseAPDU response = connection.transmit(new RequestAPDU(0x80, 02, 0,
				0, 0x7f));
		// SW1 0x6C means Le was wrong and SW2 holds the exact length, so the same command is
		// repeated with that Le.
		if (response.getSw1() == 0x6C) {
			// receive the data explictly...
			response = connection.transmit(new RequestAPDU(0x80, 02, 0, 0,
					response.getSw2()));
		}
		return HexTools.bytesToHexString(response.getData());
	}

	/**
	 * Allow direct communication with the JavaCard debug application
	 * 
	 * @param connection
	 * @throws CardException
	 */
	public static void selectDebugApplication(ICardConnection connection)
			throws CardException {
		// select the debug application
		connection.transmit(new RequestAPDU(0x00, 0xa4, 0x04, 0x00,
				HexTools.hexStringToBytes("6EC81BC8E75E"), 0x7f));
	}

	/**
	 * Registers a product factory built from the bundled debug card info resource with the shared
	 * outlet.
	 */
	public static void setupDebugCardProduct() {
		CardInfoCardProductFactory factory = new CardInfoCardProductFactory();
		factory
				.setCardInfoFile("/de/obvara/security/smartcard/product/debug/card_v3-1.xml");
		CardProductOutlet.get().registerCardProductFactory(factory);
	}
}
