/*
 * Reports card state values for this card product. Issuer, label and manufacturer come from the
 * PKCS#15 token info returned by NPATools.getPkcs15. The serial number comes from the token info
 * returned by Pkcs15CardInfo.getPkcs15. When that serial number is empty, it falls back to EF_GDO:
 * the file is read, its first BER element is parsed, and the element's value is hex encoded. A
 * missing or too-short EF_GDO yields "00" instead of an error.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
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
 * Display information on the current state of an object system.
 *
 */
public class CardStateApp extends AbstractCardStateApp {
	/**
	 * Fixed path read only by getGDOSerialNumber; the path string is interpreted by CardFilePath.
	 */
	static private final CardFilePath EF_GDO = new CardFilePath("3F00:2F02");

	/**
	 * @param cardProduct
	 *            The cardProduct this interface is being executed for.
	 * @param cardConnection
	 *            The cardConnection this interface lives in.
	 */
	public CardStateApp(ICardProduct cardProduct, ICardConnection cardConnection) {
		super(cardProduct, cardConnection);
	}

	/**
	 * @return The hex encoded serial number from EF.GDO, "00" if not
	 *         available.
	 * @throws CardApplicationException
	 */
	public String getGDOSerialNumber() throws CardApplicationException {
		try {
			// A missing file raises CardFileNotFoundException, which is caught below and mapped to
			// "00" rather than reported as an error.
			byte[] content = getFileSystem().readBinaryCached(EF_GDO);
			// Two bytes at most can hold only a tag and a length with no value bytes. For example,
			// a 2-byte file returns "00" without being parsed.
			if (content.length <= 2) {
				return "00";
			}
			// Only one element is parsed, starting at offset 0 and bounded by the whole buffer.
			TlvElement element = Iso7816BerElement.parseElement(content, 0,
					content.length);
			if (element == null) {
				return "00";
			}
			// Only the element's value bytes are encoded; its tag and length are not part of the
			// result.
			return HexTools.bytesToHexString(element.getContent());
		} catch (CardFileNotFoundException e) {
			return "00";
		} catch (IOException e) {
			// Other I/O failures are not mapped to "00". They are wrapped with their message and
			// cause kept.
			throw new CardApplicationException(e.getMessage(), e);
		}
	}

	@Override
	public String getIssuer() throws CardApplicationException {
		String issuer = NPATools.getPkcs15(getCardProduct(),
				getCardConnection()).getTokenInfo().getIssuer();
		// An issuer that StringTools.isEmpty reports as empty is normalized to "", so callers get
		// "" instead of whatever the token info held.
		if (StringTools.isEmpty(issuer)) {
			return "";
		}
		return issuer;
	}

	@Override
	public String getLabel() throws CardApplicationException {
		// Unlike issuer and manufacturer, the label is returned as the token info gives it, with
		// no normalization.
		return NPATools.getPkcs15(getCardProduct(), getCardConnection())
				.getTokenInfo().getLabel();
	}

	public String getManufacturer() throws CardApplicationException {
		// Uses the same empty-to-"" normalization as getIssuer.
		String manufacturerID = NPATools.getPkcs15(getCardProduct(),
				getCardConnection()).getTokenInfo().getManufacturerID();
		if (StringTools.isEmpty(manufacturerID)) {
			return "";
		}
		return manufacturerID;
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		// This lookup goes through Pkcs15CardInfo.getPkcs15, whereas the other getters use
		// NPATools.getPkcs15.
		String serialNumber = Pkcs15CardInfo.getPkcs15(getCardProduct(),
				getCardConnection()).getTokenInfo().getSerialNumber();
		if (StringTools.isEmpty(serialNumber)) {
			// The fallback can return the "00" placeholder from getGDOSerialNumber, so callers
			// cannot rely on the result being a real serial number.
			serialNumber = getGDOSerialNumber();
		}
		return serialNumber;
	}
}
