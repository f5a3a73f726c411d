/*
 * Reports the card's label and serial number. The label comes from the EF.TOKEN token info with
 * its last character removed. A missing selector, missing token info or any exception falls back
 * to a fixed default label. The serial number is read through Starcos34Tools and returned as a hex
 * string.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.Starcos34Tools;
import de.obvara.security.smartcard.pkcs15.TokenInfo;
import de.obvara.security.smartcard.product.pkcs15.PKCS15Tools;
import de.obvara.tools.hex.HexTools;

public class CardStateApp extends AbstractCardStateApp {

	public CardStateApp(ICardProduct cardProduct, ICardConnection connection) {
		super(cardProduct, connection);
	}

	@Override
	public String getLabel() throws CardApplicationException {
		IFileSystemApplication fs = getFileSystem();
		try {
			CardFileSelector tokenSelector = getCardProduct()
					.lookupFileSelector("EF.TOKEN");
			// The product defines no EF.TOKEN file, so there is nothing to read.
			if (tokenSelector == null) {
				return "D-TRUST Card V3.0";
			}
			TokenInfo tokenInfo = PKCS15Tools.getTokenInfo(fs, tokenSelector);
			if (tokenInfo == null) {
				return "D-TRUST Card V3.0";
			}
			// A label of "ABC1" gives "ABC"; an empty or null label throws inside the try and
			// yields the default.
			String label = tokenInfo.getLabel();
			// drop the trailing character of the label
			return label.substring(0, label.length() - 1);
		} catch (Exception e) {
			return "D-TRUST Card V3.0";
		}
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		byte[] sno = Starcos34Tools.getSerialNumber(getCardProduct(),
				getCardConnection());
		// An empty serial number gives "00" instead of an empty string.
		if (sno.length > 0) {
			return HexTools.bytesToHexString(sno);
		}
		return "00";
	}

}
