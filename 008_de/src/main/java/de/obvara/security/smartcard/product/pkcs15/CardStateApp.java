/*
 * Reports card identity data for a PKCS#15 card. The issuer, label, manufacturer and serial number
 * come from the token info, which is fetched again on each call. When the token info has no serial
 * number, getSerialNumber falls back to the first BER element of the EF at :3F00:2F02. That
 * fallback returns "00" when the file is absent, too short or unparseable.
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
 * The card state application of a PKCS#15 card.
 */
public class CardStateApp extends AbstractCardStateApp {

	/**
	 * This is an absolute path from the master file, so the read does not depend on the currently
	 * selected application.
	 */
	private static final CardFilePath EF_GDO = new CardFilePath(
			":3F00:2F02");

	public CardStateApp(ICardProduct cardProduct, ICardConnection cardConnection) throws CardApplicationException {
		super(cardProduct, cardConnection);
	}

	/**
	 * The file is read through the file system's cache. The content bytes of its first BER element
	 * are returned as a hex string. The string "00" stands in for every case where no content can
	 * be taken.
	 */
	public String getGDOSerialNumber() throws CardApplicationException {
		try {
			byte[] data = getFileSystem().readBinaryCached(EF_GDO);
			// Two bytes or fewer can hold at most a tag and a length with no content, so nothing
			// is parsed.
			if (data.length <= 2) {
				return "00";
			}
			TlvElement element = Iso7816BerElement.parseElement(data, 0, data.length);
			if (element == null) {
				return "00";
			}
			// Only the content of the first element is used; any further bytes in the file are
			// ignored.
			return HexTools.bytesToHexString(element.getContent());
		} catch (CardFileNotFoundException e) {
			// A missing file is not an error here and yields "00". Other I/O failures are rethrown
			// as CardApplicationException.
			return "00";
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}
	
	@Override
	public String getIssuer() throws CardApplicationException {
		Pkcs15CardInfo pkcs15 = Pkcs15CardInfo.getPkcs15(getCardProduct(), getCardConnection());
		String issuerLabel = pkcs15.getTokenInfo().getIssuer();
		// Whatever StringTools.isEmpty reports as empty is normalised to "", so callers get a
		// string rather than a missing value.
		if (StringTools.isEmpty(issuerLabel)) {
			return "";
		}
		return issuerLabel;
	}

	@Override
	public String getLabel() throws CardApplicationException {
		Pkcs15CardInfo pkcs15 = Pkcs15CardInfo.getPkcs15(getCardProduct(), getCardConnection());
		// Unlike the issuer and manufacturer, the label is passed on as it stands, with no
		// normalisation.
		String label = pkcs15.getTokenInfo().getLabel();
		return label;
	}
	
	public String getManufacturer() throws CardApplicationException {
		Pkcs15CardInfo pkcs15 = Pkcs15CardInfo.getPkcs15(getCardProduct(), getCardConnection());
		String manufacturerID = pkcs15.getTokenInfo().getManufacturerID();
		if (StringTools.isEmpty(manufacturerID)) {
			return "";
		}
		return manufacturerID;
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		Pkcs15CardInfo pkcs15 = Pkcs15CardInfo.getPkcs15(getCardProduct(), getCardConnection());
		String serialNumber = pkcs15.getTokenInfo().getSerialNumber();
		// The GDO serial is used only when the token info gives none, so the result can be a hex
		// string or "00" instead.
		if (StringTools.isEmpty(serialNumber)) {
			serialNumber = getGDOSerialNumber();
		}
		return serialNumber;
	}

}
