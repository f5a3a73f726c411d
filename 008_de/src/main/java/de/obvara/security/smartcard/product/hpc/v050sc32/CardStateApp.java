package de.obvara.security.smartcard.product.hpc.v050sc32;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

/**
 * @see AbstractCardStateApp
 */
public class CardStateApp extends AbstractCardStateApp {

	public CardStateApp(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		super(cardProduct, cardConnection);
	}

	/**
	 * Return a short but human readable description of this card.
	 * 
	 * @return A short but human readable description of this card.
	 * 
	 * @throws CardApplicationException
	 */
	@Override
	public String getLabel() throws CardApplicationException {
		return "Heilberufsausweis";
	}

	/**
	 * Return the serial number of the card.
	 * 
	 * @return The serial number of the card.
	 * @throws CardApplicationException
	 */
	@Override
	public String getSerialNumber() throws CardApplicationException {
		try {
			byte[] content = getFileSystem().readBinaryCached(
					getCardProduct().lookupFileSelector("EF.GDO"));
			// Content of at most two bytes holds no serial number value, so "00" is reported, as
			// for a missing file.
			if (content.length <= 2) {
				return "00";
			}
			// Only the first BER element is used. Its content bytes, without tag and length, form
			// the serial number as hex.
			TlvElement gdo = Iso7816BerElement
					.parseElement(content, 0, content.length);
			if (gdo == null) {
				return "00";
			} else {
				byte[] snr = gdo.getContent();
				return HexTools.bytesToHexString(snr);
			}
		} catch (CardFileNotFoundException cfnfe) {
			// file not found
			return "00";
		} catch (IOException e) {
			// Read failures other than a missing file are raised rather than reported as "00".
			throw CardApplicationException.create(e);
		}
	}

}
