package de.obvara.security.smartcard.product.debug;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.CardInfoCardProductFactory;
import de.obvara.security.smartcard.model.CardProductOutlet;
import de.obvara.tools.hex.HexTools;

/**
 * {@link DebugCardTools} provides several static helper methods for dealing
 * with debug cards.
 * 
 */
public class DebugCardTools {

	/**
	 * Transmit pseudo commands to the card that emulate a reader to card
	 * transmission containing the sent data as hex string
	 * 
	 * 
	 * @param scc
	 *            the scc to use
	 * 
	 * @return the String representation of a hex string containing the APDU
	 *         sent by the smart card connector
	 * 
	 * @throws CardException
	 *             if transmission fails
	 */
	public static String getSentApdu(final ICardConnection scc)
			throws CardException {
		// The first request asks for up to 0x7f bytes as a first guess; the 0x6C retry below
		// corrects the length.
		final RequestAPDU getCmd = new RequestAPDU(
				0x80, 0x02, 0x00, 0x00, 0x7f);
		ResponseAPDU getResp = scc.transmit(getCmd);
		
		// 0x6C: wrong length, SW2 holds the expected length
		if(getResp.getSw1() == 0x6C){
			// Only one retry is made; the second response is used whatever its status.
			getResp = scc.transmit(new RequestAPDU(
					0x80, 0x02, 0x00, 0x00, getResp.getSw2()));
		}
		
		// Other status words are not checked, so the data of the final response is turned into hex
		// as it stands.
		return HexTools.bytesToHexString(getResp.getData());
	}

	/**
	 * Select application for debug card.
	 * 
	 * @throws CardException
	 */
	public static void selectDebugApplication(ICardConnection scc)
			throws CardException {
		final RequestAPDU selectCmd = new RequestAPDU(
				0x00, 0xA4,
				0x04,
				0x00,
				HexTools.hexStringToBytes("6EC81BC8E75E"), 0x7F);

		// The response is not inspected here, so a refused selection goes unnoticed by this
		// method.
		scc.transmit(selectCmd);

	}

	/**
	 * Builds the card product for debug card V3.1
	 */
	public static void setupDebugCardProduct() {
		CardInfoCardProductFactory cpf = new CardInfoCardProductFactory();
		// The card info file is set before the factory is handed to the outlet.
		cpf.setCardInfoFile("/de/obvara/security/smartcard/product/debug/card_v3-1.xml");

		CardProductOutlet.get().registerCardProductFactory(cpf);
	}
}
