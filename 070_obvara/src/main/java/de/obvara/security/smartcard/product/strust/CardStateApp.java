/*
 * Reports the label and serial number of an S-TRUST card. The label depends on the restriction
 * value handed in by the factory. The serial number is read from a fixed file under the master
 * file through the cached file system and returned as hex. matchSerialNumber compares against that
 * same getSerialNumber result.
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

/**
 * The S-TRUST card state app implementation.
 */
public class CardStateApp extends AbstractCardStateApp {

	static private final CardFilePath EF_GDO = new CardFilePath(
			":3F00:2F02");

	private final int qSigRestriction;

	public CardStateApp(ICardProduct cardProduct,
			ICardConnection connection, int qSigRestriction) {
		super(cardProduct, connection);
		this.qSigRestriction = qSigRestriction;
	}

	@Override
	public String getLabel() throws CardApplicationException {
		// Only a value of exactly 1 gives the plain label; -1 or any other value yields the mass
		// signature label.
		if (qSigRestriction == 1) {
			return "S-TRUST Karte";
		} else {
			return "S-TRUST Massensignaturkarte";
		}
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		try {
			byte[] bytes = getFileSystem().readBinaryCached(EF_GDO);
			// A file of two bytes or fewer yields the placeholder "00", as a missing file or an
			// unparsable element does.
			if (bytes.length <= 2) {
				return "00";
			}

			TlvElement value = Iso7816BerElement.parseElement(
					bytes, 0, bytes.length);
			if (value == null) {
				return "00";
			}

			// The serial is the hex form of the content of the element parsed at offset 0, so its
			// tag and length bytes are dropped.
			return HexTools.bytesToHexString(value.getContent());
		} catch (CardFileNotFoundException e) {
			return "00";
		} catch (IOException e) {
			throw new CardApplicationException(e.getMessage(), e);
		}
	}

	@Override
	public boolean matchSerialNumber(String serialNumber)
			throws CardApplicationException {
		if (StringTools.isEmpty(serialNumber)) {
			return false;
		}
		String thisSerial = getSerialNumber();
		if (thisSerial.equals(serialNumber)) {
			return true;
		}
		// For example, for "0123456789ABCDEF0123" the inner part taken by substring(8, 18) is
		// "89ABCDEF01", so that ten-character string also matches.
		if (thisSerial.length() == 20) {
			// a 20 character hex serial number is also matched by its
			// inner part (characters 8 to 18)
			return thisSerial.substring(8, 18).equals(serialNumber);
		}
		return false;
	}

}
