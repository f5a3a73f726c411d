/*
 * Reports the card's label and serial number. The label depends on the qSigRestriction value given
 * to the constructor: exactly 1 selects one label, any other value selects the "M" label. The
 * serial number is the hex form of the first BER-TLV element's content in EF.GDO, with one
 * trailing '0' removed. matchSerialNumber compares a given number against that value and tolerates
 * a single extra '0' on either side.
 */
package de.obvara.security.smartcard.product.renvetro.v20;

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
	 * Absolute path from the master file; getSerialNumber reads it through the file system's
	 * cache.
	 */
	final private static CardFilePath EF_GDO = new CardFilePath("3F00:2F02");

	final private int qSigRestriction;

	public CardStateApp(ICardProduct cardProduct,
			ICardConnection cardConnection, int qSigRestriction)
			throws CardApplicationException {
		super(cardProduct, cardConnection);
		this.qSigRestriction = qSigRestriction;
	}

	@Override
	public String getLabel() {
		// CommonAppFactory.createQSigRestriction yields 1 or -1, and -1 (an ESIGN...-M label on
		// the card) selects the M label.
		if (qSigRestriction == 1) {
			return "RenveTro NetKey 3.0";
		} else {
			return "RenveTro NetKey 3.0 M";
		}
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		try {
			// the serial number is the content of the first element in EF.GDO
			byte[] efGDO = getFileSystem().readBinaryCached(EF_GDO);
			// Content of two bytes or fewer, for example a tag and length with no value, yields
			// "00" without parsing.
			if (efGDO.length <= 2) {
				return "00";
			}
			TlvElement tlv = Iso7816BerElement.parseElement(efGDO, 0, efGDO.length);
			if (tlv == null) {
				return "00";
			}
			String num = HexTools.bytesToHexString(tlv.getContent());
			// remove padding digit ...
			if (num.charAt(num.length() - 1) == '0') {
				num = num.substring(0, num.length() - 1);
			}
			return num;
		} catch (CardFileNotFoundException e) {
			// A card without EF.GDO reports "00"; any other read error is wrapped and rethrown.
			return "00";
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	@Override
	public boolean matchSerialNumber(String serialNumber)
			throws CardApplicationException {
		// An empty serial number is rejected before the card is read at all.
		if (StringTools.isEmpty(serialNumber)) {
			return false;
		}
		String cardSN = getSerialNumber();
		if (cardSN.equals(serialNumber)) {
			return true;
		}
		// Covers a stored number that kept its padding: card "12300" matches input "1230".
		if (cardSN.equals(serialNumber + '0')) {
			return true;
		}
		// Covers input that still carries the padding digit: card "12345" matches input "123450".
		if (serialNumber.equals(cardSN + '0')) {
			return true;
		}
		return false;
	}

}
