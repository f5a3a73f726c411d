/*
 * Reports card state for this generation. The label depends on the qualified signature restriction
 * supplied by the factory. The serial number is read from the cached EF_GDO file, parsed as one
 * BER-TLV element, and its content is rendered in hex. matchSerialNumber compares a caller's value
 * against that serial.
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

/**
 * Card state application for RenveTro NetKey 3.0 cards.
 * 
 */
public class CardStateApp extends AbstractCardStateApp {

	/**
	 * Addressed by an absolute path from the master file, so reading it does not depend on the
	 * currently selected directory.
	 */
	static private final CardFilePath EF_GDO = new CardFilePath("3F00:2F02"); //$NON-NLS-1$

	private final int qSigRestriction;

	public CardStateApp(ICardProduct cardProduct, ICardConnection cardConnection,
			int qSigRestriction) {
		super(cardProduct, cardConnection);
		this.qSigRestriction = qSigRestriction;
	}

	@Override
	public String getLabel() {
		// Only the value 1 selects the plain label; -1 or any other value selects the M label.
		return (qSigRestriction == 1) ? "RenveTro NetKey 3.0" : "RenveTro NetKey 3.0 M";
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		try {
			byte[] data = getFileSystem().readBinaryCached(EF_GDO);
			// Data of two bytes or fewer is treated as holding no serial and yields "00" without
			// parsing.
			if (data.length <= 2) {
				return "00";
			}
			TlvElement serialNumber = Iso7816BerElement.parseElement(data, 0,
					data.length);
			if (serialNumber == null) {
				return "00";
			} else {
				// Only the content of the parsed element is converted; its tag and length are
				// dropped.
				return HexTools.bytesToHexString(serialNumber.getContent());
			}
		} catch (CardFileNotFoundException e) {
			// A missing file counts as no serial, while other IO failures are rethrown as
			// CardApplicationException.
			return "00";
		} catch (IOException e) {
			throw new CardApplicationException(e.getMessage(), e);
		}
	}

	@Override
	public boolean matchSerialNumber(String serialNumberToCheck)
			throws CardApplicationException {
		// An empty value is rejected before the card is read.
		if (StringTools.isEmpty(serialNumberToCheck)) {
			return false;
		}
		String cardsSerialNumber = getSerialNumber();
		if (cardsSerialNumber.equals(serialNumberToCheck)) {
			return true;
		}
		// also accept the card's serial number with an additional trailing "0"
		return cardsSerialNumber.equals(serialNumberToCheck + "0");
	}

}
