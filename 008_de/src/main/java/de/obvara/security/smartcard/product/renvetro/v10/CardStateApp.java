/*
 * Reports card identity data: a label chosen by the restriction flag given at construction, and a
 * serial number read from the elementary file at 3F00:2F02. getSerialNumber reads that file
 * through the file system's cache, parses one BER element and hex-encodes its content.
 * matchSerialNumber compares against that result and tolerates one trailing '0' on either side.
 */
package de.obvara.security.smartcard.product.renvetro.v10;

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
	 * This file holds the serial number as a single BER element.
	 */
	private static final CardFilePath EF_GDO = new CardFilePath("3F00:2F02");

	private final int qSigRestriction;

	public CardStateApp(ICardProduct cardProduct, ICardConnection cardConnection,
			int qSigRestriction) throws CardApplicationException {
		super(cardProduct, cardConnection);
		this.qSigRestriction = qSigRestriction;
	}

	@Override
	public String getLabel() {
		// Only the value 1 selects the first label. Every other value, including 0 and negatives,
		// selects the second.
		if (qSigRestriction == 1) {
			return "RenveTro NetKey 3.0";
		} else {
			return "RenveTro NetKey 3.0 M";
		}
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		try {
			byte[] buffer = getFileSystem().readBinaryCached(EF_GDO);
			// A buffer of two bytes or fewer is treated as holding no serial and yields "00".
			if (buffer.length <= 2) {
				return "00";
			}
			TlvElement element = Iso7816BerElement
					.parseElement(buffer, 0, buffer.length);
			if (element == null) {
				return "00";
			} else {
				// The content is hex-encoded, then one trailing '0' is dropped, e.g. bytes 12 34
				// 50 give "123450" and then "12345".
				String value = HexTools.bytesToHexString(element.getContent());
				// drop a trailing padding nibble
				if (value.charAt(value.length() - 1) == '0') {
					value = value.substring(0, value.length() - 1);
				}
				return value;
			}
		} catch (CardFileNotFoundException e) {
			// can happen if EF_GDO not available
			return "00";
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	@Override
	public boolean matchSerialNumber(String serialNumber) throws CardApplicationException {
		// Null or empty input never matches, and the card is not read.
		if (StringTools.isEmpty(serialNumber)) {
			return false;
		}
		String myValue = getSerialNumber();
		// The serials match if they are equal, or if one is the other plus a trailing '0', e.g.
		// card value "12345" matches "123450". This mirrors the nibble trimming in
		// getSerialNumber.
		if (myValue.equals(serialNumber)) {
			return true;
		}
		if (myValue.equals(serialNumber + '0')) {
			return true;
		}
		if (serialNumber.equals(myValue + '0')) {
			return true;
		}
		return false;
	}

}
