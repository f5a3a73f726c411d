/*
 * Reports card state for this generation: a label that depends on the qualified-signature
 * restriction, and a serial number read from a file on the card. The restriction flag comes from
 * the factory at construction time, and the serial is parsed from a cached BER-TLV file. Serial
 * comparison allows one trailing-digit variant.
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
	 * Fixed path of the file whose TLV content holds the serial number.
	 */
	private static final CardFilePath EF_GDO = new CardFilePath("3F00:2F02");

	/**
	 * Set once by the factory; only the value 1 selects the first label.
	 */
	private final int qSigRestriction;

	public CardStateApp(ICardProduct cardProduct,
			ICardConnection cardConnection, int qSigRestriction) {
		super(cardProduct, cardConnection);
		this.qSigRestriction = qSigRestriction;
	}

	@Override
	public String getLabel() {
		// Any value other than 1, including -1, yields the "M" label.
		if (qSigRestriction == 1) {
			return "RenveTro NetKey 3.0";
		} else {
			return "RenveTro NetKey 3.0 M";
		}
	}

	/**
	 * A missing file, content of two bytes or less, or an unparsable element all give "00" instead
	 * of an error; other I/O failures are wrapped.
	 */
	@Override
	public String getSerialNumber() throws CardApplicationException {
		// check if the gdo-file exists and is valid
		try {
			byte[] returnval = getFileSystem().readBinaryCached(EF_GDO);
			// Two bytes is at most a tag and a length, so no serial content can follow.
			if (returnval.length <= 2) {
				return "00";
			}
			TlvElement element = Iso7816BerElement.parseElement(returnval, 0,
					returnval.length);
			if (element == null) {
				return "00";
			}
			// The serial is the element's content rendered as hex, without tag or length.
			return HexTools.bytesToHexString(element.getContent());
		} catch (CardFileNotFoundException e) {
			return "00";
		} catch (IOException e) {
			throw new CardApplicationException(e.getMessage(), e);
		}
	}

	/**
	 * Null-or-empty input never matches; otherwise it compares against the card serial read
	 * freshly.
	 */
	@Override
	public boolean matchSerialNumber(String sn) throws CardApplicationException {
		if (StringTools.isEmpty(sn)) {
			return false;
		}
		String sn1 = getSerialNumber();
		if (sn1.equals(sn)) {
			return true;
		}
		// Also accepts the card serial being the input plus a trailing "0", for example input
		// "1234" matches card serial "12340".
		if (sn1.equals(sn + "0")) {
			return true;
		}
		return false;
	}
}
