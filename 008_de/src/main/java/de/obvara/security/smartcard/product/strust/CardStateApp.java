/*
 * Reports card-level facts for this product: a label chosen by the restriction flag, and a serial
 * number read from a file in the master file, with matching that accepts either the full serial or
 * a ten-character slice of it.
 */
package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

public class CardStateApp extends AbstractCardStateApp {

	/**
	 * Path of the file under the master file that holds the serial number as a BER-TLV element.
	 */
	private static final CardFilePath EF_GDO = new CardFilePath(":3F00:2F02");

	private final int qSigRestriction;

	public CardStateApp(ICardProduct product, ICardConnection connection,
			int qSigRestriction) throws CardApplicationException {

		super(product, connection);
		this.qSigRestriction = qSigRestriction;
	}

	@Override
	public String getLabel() throws CardApplicationException {
		// Only a restriction value of exactly 1 selects the first label; -1 and every other value
		// fall through to the second one.
		if (qSigRestriction == 1) {
			return "S-TRUST Karte";
		}
		return "S-TRUST Massensignaturkarte";
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		// the serial number is read from EF.GDO via the cached file access
		try {
			byte[] readBinaryCached = getFileSystem().readBinaryCached(EF_GDO);
			// Contents of two bytes or fewer are treated like a card without a serial, so the same
			// "00" is returned as for a missing file.
			if (readBinaryCached.length <= 2) {
				return "00";
			}
			TlvElement parseElement = Iso7816BerElement.parseElement(
					readBinaryCached, 0, readBinaryCached.length);
			if (parseElement == null) {
				return "00";
			}
			// The content bytes of the first TLV element become the serial as a hex string, two
			// characters per byte.
			return HexTools.bytesToHexString(parseElement.getContent());
		} catch (CardFileNotFoundException e) {
			// A card without this file is not an error; it reports the placeholder serial "00".
			return "00";
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	@Override
	public boolean matchSerialNumber(String serialNumberCandidate)
			throws CardApplicationException {
		// Null or empty candidates never match, even though a card without a serial reports "00".
		if (StringTools.isEmpty(serialNumberCandidate)) {
			return false;
		}
		String serialNumber = getSerialNumber();
		if (serialNumber.equals(serialNumberCandidate)) {
			return true;
		}
		// For a 20-character serial such as "0123456789ABCDEF0123", the candidate "89ABCDEF01"
		// (characters 8 to 17) also matches.
		if (serialNumber.length() == 20){
			return serialNumber.substring(8, 18).equals(serialNumberCandidate);
		}
		return false;
	}

}
