/*
 * Reports issuer, label, manufacturer and serial number of a PKCS15 card from its token info. When
 * the token info has no serial number, the serial is read from the general data file at
 * :3F00:2F02. It is returned as hex of the first TLV element's value, with "00" for a missing
 * file, too-short content or an unparsable element.
 */
package de.obvara.security.smartcard.product.pkcs15;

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
 * Card state information taken from the PKCS15 token info, with the general
 * data object (EF.GDO) as fallback for the serial number.
 * 
 */
public class CardStateApp extends AbstractCardStateApp {
	private static final CardFilePath EF_GDO = new CardFilePath(":3F00:2F02");

	public CardStateApp(ICardProduct cardProduct,
			ICardConnection cardConnection) {
		super(cardProduct, cardConnection);
	}

	/**
	 * The general data object is only supported by some card types. For all
	 * other types this method is dummy.
	 * 
	 * @return The serial number from the card if available, "00" otherwise.
	 * @throws CardApplicationException
	 */
	public String getGDOSerialNumber() throws CardApplicationException {
		try {
			byte[] content = getFileSystem().readBinaryCached(EF_GDO);
			// Two bytes or fewer cannot hold a tag, a length and a value, so such content counts
			// as no serial number.
			if (content.length <= 2) {
				return "00";
			}
			// Only the first element is parsed. For example, content with a two-byte header
			// followed by four value bytes gives an eight-character hex string from those four
			// bytes.
			TlvElement dCOTlvElement = Iso7816BerElement.parseElement(content,
					0, content.length);
			if (dCOTlvElement == null) {
				return "00";
			}
			return HexTools.bytesToHexString(dCOTlvElement.getContent());
		} catch (CardFileNotFoundException e) {
			// A card without the file is not an error here, while other I/O failures below are
			// rethrown as CardApplicationException.
			return "00";
		} catch (IOException e) {
			throw new CardApplicationException(e.getMessage(), e);
		}
	}

	@Override
	public String getIssuer() throws CardApplicationException {
		String issuer = Pkcs15CardInfo.getPkcs15(getCardProduct(),
				getCardConnection()).getTokenInfo().getIssuer();
		// Whatever StringTools.isEmpty reports as empty comes back as an empty string. getLabel,
		// by contrast, passes the token label through unchanged.
		if (StringTools.isEmpty(issuer)) {
			return "";
		}
		return issuer;
	}

	@Override
	public String getLabel() throws CardApplicationException {
		return Pkcs15CardInfo.getPkcs15(getCardProduct(), getCardConnection())
				.getTokenInfo().getLabel();
	}

	public String getManufacturer() throws CardApplicationException {
		String manufacturerID = Pkcs15CardInfo.getPkcs15(getCardProduct(),
				getCardConnection()).getTokenInfo().getManufacturerID();
		if (StringTools.isEmpty(manufacturerID)) {
			return "";
		}
		return manufacturerID;
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		String serialNumber = Pkcs15CardInfo.getPkcs15(getCardProduct(),
				getCardConnection()).getTokenInfo().getSerialNumber();
		// An empty token serial falls back to the general data file, which can itself yield "00".
		if (StringTools.isEmpty(serialNumber)) {
			serialNumber = getGDOSerialNumber();
		}
		return serialNumber;
	}

}
