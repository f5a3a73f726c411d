/*
 * Both getters fall back to fixed values instead of failing. The label becomes a generic product
 * name when the token file is not defined for the product, yields no token info, or causes any
 * exception while being read. An empty serial number becomes "00".
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v34.Starcos34Tools;
import de.obvara.security.smartcard.pkcs15.TokenInfo;
import de.obvara.security.smartcard.product.pkcs15.PKCS15Tools;
import de.obvara.tools.hex.HexTools;

/**
 * The card state application for D-TRUST cards V3.0. The label is read from
 * the PKCS#15 token info, the serial number via the STARCOS 3.4 tools.
 * 
 */
public class CardStateApp extends AbstractCardStateApp {

	public CardStateApp(final ICardProduct cardProduct,
			final ICardConnection scc) throws CardApplicationException {
		super(cardProduct, scc);
	}

	@Override
	public String getLabel() throws CardApplicationException {
		// The file system is fetched outside the try, so any exception thrown here propagates
		// instead of producing the fallback label.
		final IFileSystemApplication fsa = getFileSystem();
		try {
			final CardFileSelector cfs = getCardProduct().lookupFileSelector(
					"EF.TOKEN");
			if (cfs == null) {
				return "D-TRUST Card V3.0";
			}
			final TokenInfo tokenInfo = PKCS15Tools.getTokenInfo(fsa, cfs);
			if (tokenInfo == null) {
				return "D-TRUST Card V3.0";
			}
			final String label = tokenInfo.getLabel();

			// Drops the last character of the label, for example "ABC " becomes "ABC". An empty or
			// null label throws here and ends in the fallback below.
			return label.substring(0, label.length() - 1);
		} catch (final Exception e) {
			return "D-TRUST Card V3.0";
		}
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		// Errors while reading the serial number are not caught here and propagate to the caller.
		final byte[] bcdSerial = Starcos34Tools.getSerialNumber(
				getCardProduct(), getCardConnection());
		// A non-empty serial is rendered as hex; an empty one yields "00" rather than an empty
		// string.
		if (bcdSerial.length > 0) {
			final String serialNumber = HexTools.bytesToHexString(bcdSerial);
			return serialNumber;
		} else {
			return "00";
		}
	}

}
