/*
 * Reports identity data of an NPA card for the state application. Issuer, label and manufacturer
 * come from the PKCS#15 token info that NPATools.lookupPkcs15 finds on the connection. The serial
 * number falls back to the first TLV object in the file at 3F00:2F02 when the token info has none.
 * Missing or empty values become an empty string, and an unusable file gives the placeholder
 * serial "00".
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

/**
 * The NPA card info app.
 * 
 */
public class CardStateApp extends AbstractCardStateApp {

	/**
	 * Absolute path, from the master file, of the file that holds the fallback serial number.
	 */
	private static final CardFilePath EF_GDO = new CardFilePath("3F00:2F02");

	/**
	 * @param cardProduct
	 * @param cardConnection
	 * @throws CardApplicationException
	 */
	public CardStateApp(ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		super(cardProduct, cardConnection);
	}

	/**
	 * Reads the file, parses one BER-TLV element from its start and returns that element's value
	 * bytes as hex. For example, a file with a tag byte, length byte 2 and two value bytes yields
	 * the hex of just those two bytes. A file of two bytes or less, a null parse result or a
	 * CardApplicationException from the read all give "00". An IOException from parsing is wrapped
	 * and thrown.
	 */
	public String getGDOSerialNumber() throws CardApplicationException {
		try {
			byte[] content = getFileSystem().readBinaryCached(EF_GDO);
			if (content.length <= 2) {
				return "00";
			}
			TlvElement element = Iso7816BerElement.parseElement(content, 0,
					content.length);
			if (element == null) {
				return "00";
			}
			return HexTools.bytesToHexString(element.getContent());
		} catch (CardApplicationException cae) {
			return "00";
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	@Override
	public String getIssuer() throws CardApplicationException {
		String result = null;
		Pkcs15CardInfo info = NPATools.lookupPkcs15(getCardConnection());
		if (info != null) {
			result = info.getTokenInfo().getIssuer();
		}
		if (StringTools.isEmpty(result)) {
			return "";
		} else {
			return result;
		}
	}

	@Override
	public String getLabel() throws CardApplicationException {
		String result = null;
		Pkcs15CardInfo info = NPATools.lookupPkcs15(getCardConnection());
		if (info != null) {
			result = info.getTokenInfo().getLabel();
		}
		if (StringTools.isEmpty(result)) {
			return "";
		} else {
			return result;
		}
	}

	public String getManufacturer() {
		String result = null;
		Pkcs15CardInfo info = NPATools.lookupPkcs15(getCardConnection());
		if (info != null) {
			result = info.getTokenInfo().getManufacturerID();
		}
		if (StringTools.isEmpty(result)) {
			return "";
		} else {
			return result;
		}
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		// Only this getter falls back on an empty value, and it uses the serial read from the file
		// instead of an empty string.
		String result = null;
		Pkcs15CardInfo info = NPATools.lookupPkcs15(getCardConnection());
		if (info != null) {
			result = info.getTokenInfo().getSerialNumber();
		}
		if (StringTools.isEmpty(result)) {
			return getGDOSerialNumber();
		} else {
			return result;
		}
	}

}
