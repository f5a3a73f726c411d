/*
 * Reports the card's label and serial number. The serial is read from the file at path 3F00/2F02,
 * parsed as one BER-TLV element, and its content returned as hex. A missing file, content of two
 * bytes or fewer, or data that does not parse all give "00". matchSerialNumber compares the given
 * number with the card's serial and also accepts it with one "0" appended.
 */
package de.obvara.security.smartcard.product.renvetro.g1;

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

	private static final CardFilePath EF_GDO = new CardFilePath(":3F00:2F02");

	private final int qSigRestriction;

	public CardStateApp(ICardProduct product, ICardConnection connection,
			int qSigRestriction) throws CardApplicationException {
		super(product, connection);
		this.qSigRestriction = qSigRestriction;
	}

	@Override
	public String getLabel() {
		// A restriction of 1 (the restricted-key pattern was found, see CommonAppFactory) gives
		// the label without "M"; any other value, including -1, gives the "M" label.
		if (qSigRestriction == 1) {
			return "RenveTro NetKey 3.0";
		}
		return "RenveTro NetKey 3.0 M";
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		try {
			byte[] value = getFileSystem().readBinaryCached(EF_GDO);
			// Two bytes can hold at most a tag and a length, with no content, so shorter data is
			// treated as having no serial.
			if (value.length <= 2) {
				return "00";
			}
			TlvElement tlv = Iso7816BerElement.parseElement(value, 0,
					value.length);
			if (tlv == null) {
				return "00";
			}
			return HexTools.bytesToHexString(tlv.getContent());
		} catch (CardFileNotFoundException e) {
			return "00";
		} catch (IOException e) {
			// I/O errors other than a missing file are wrapped, keeping both the message and the
			// cause.
			throw new CardApplicationException(e.getMessage(), e);
		}
	}

	@Override
	public boolean matchSerialNumber(String serialNumber)
			throws CardApplicationException {
		if (StringTools.isEmpty(serialNumber)) {
			return false;
		}
		String cardNumber = getSerialNumber();
		if (cardNumber.equals(serialNumber)) {
			return true;
		}
		// Example: the card reports "123450" and the argument is "12345". "12345" + "0" equals the
		// card number, so the result is true. The reverse case, with the extra "0" in the
		// argument, is not accepted.
		return cardNumber.equals(serialNumber + "0");
	}
}
