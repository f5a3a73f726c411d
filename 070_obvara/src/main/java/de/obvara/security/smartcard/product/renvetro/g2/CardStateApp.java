package de.obvara.security.smartcard.product.renvetro.g2;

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
 * A card state sensing application for cards of the RenveTro NetKey3.x
 * product.
 * 
 * 
 */
public class CardStateApp extends AbstractCardStateApp {

	/**
	 * EF_GDO path
	 */
	private static final CardFilePath EF_GDO = new CardFilePath("3F00:2F02");

	final private int qSigRestriction;

	/**
	 * The app needs to know the value for QSigRestriction because the returned
	 * label is dependent on it.
	 * 
	 * @param cardConnection
	 *            The connection to the card to be used by the application.
	 */
	public CardStateApp(ICardProduct product, ICardConnection cardConnection,
			int qSigRestriction) throws CardApplicationException {
		super(product, cardConnection);
		this.qSigRestriction = qSigRestriction;
	}

	/**
	 * Only the value 1, which createQSigRestriction returns when the restricted pattern is found,
	 * gives the 3.0 label. The value -1 and any other value give 3.0 M.
	 */
	@Override
	public String getLabel() {
		// restricted qsig key reference
		if (qSigRestriction == 1) {
			return "RenveTro NetKey 3.0";
		}
		// it always denotes a NetKey 3.0M if not restricted
		return "RenveTro NetKey 3.0 M";
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		try {
			byte[] data = getFileSystem().readBinaryCached(EF_GDO);
			// Two bytes or fewer cannot hold a TLV element with content, so "00" is reported as
			// the serial.
			if (data.length <= 2) {
				return ("00");
			}
			TlvElement node = Iso7816BerElement.parseElement(data, 0,
					data.length);
			if (node == null) {
				return ("00");
			}
			// The content bytes are turned into hex. For example, content 0x12 0x34 gives "1234".
			return (HexTools.bytesToHexString(node.getContent()));
		} catch (CardFileNotFoundException e) {
			// A card without EF_GDO reports "00" instead of failing. Other read errors become
			// CardApplicationException.
			return "00";
		} catch (IOException e) {
			throw new CardApplicationException(e.getMessage(), e);
		}
	}

	@Override
	public boolean matchSerialNumber(String serialNumber)
			throws CardApplicationException {
		if (StringTools.isEmpty(serialNumber)) {
			return (false);
		}
		String serialNumberCard = getSerialNumber();
		if (serialNumberCard.equals(serialNumber)) {
			return (true);
		}
		// also accept the card serial number with a trailing 0
		if (serialNumberCard.equals(serialNumber + "0")) {
			return (true);
		}
		return (false);
	}

}
