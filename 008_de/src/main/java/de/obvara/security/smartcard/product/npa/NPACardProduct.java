/*
 * Recognizes the German national identity card and gives access to its CAN and eID PIN
 * descriptions. A card is accepted only when the generic card-info check passes and EF.DIR lists
 * an application whose identifier equals a fixed byte sequence. Any failure while reading or
 * parsing EF.DIR counts as not supported.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardinfo.CiCard;
import de.obvara.security.smartcard.cardinfo.CiFile;
import de.obvara.security.smartcard.iso.tlv.Iso7816SimpleInputStream;
import de.obvara.security.smartcard.model.CardInfoCardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvInputStream;

import java.util.Arrays;

/**
 * An implementation of
 * {@link ICardProduct} for a German "Neue Personalausweis"
 * 
 */
public class NPACardProduct extends CardInfoCardProduct {

	/**
	 * These ids are passed to lookupPinInfo, and the credential apps compare them with
	 * IPinInfo.getId().
	 */
	public final static String PIN_CAN = "PIN.CAN";
	public final static String PIN_PIN = "PIN.PIN";
	public final static String PIN_QSIG = "PIN.QSIG";

	public final static int PINID_CAN = 2;
	public final static int PINID_PIN = 3;
	public final static int PINID_QSIG = 4;

	@Override
	public boolean accept(CiCard cardInfo, ICardConnection cardConnection) {
		// Because of the short-circuit, EF.DIR is read only for cards that the base check accepts.
		if (super.accept(cardInfo, cardConnection)) {
			return isEIDApplicationSupported(cardInfo, cardConnection);
		}
		return false;
	}

	public IPinInfo getCanPinInfo() {
		return lookupPinInfo(PIN_CAN);
	}

	public IPinInfo getPinPinInfo() {
		return lookupPinInfo(PIN_PIN);
	}

	private boolean isEIDApplicationSupported(CiCard cardInfo,
			ICardConnection connection) {
		CiFile ciEfDir = cardInfo.getFileSystem().lookupFile("EF.DIR");
		byte[] AID = HexTools.hexStringToBytes("E80704007F00070302");
		try {
			byte[] efDir = createCardApplication(connection,
					IFileSystemApplication.class).readBinary(
					new CardFileId(ciEfDir.getFileId()));

			boolean eIDSupported = false;
			try (TlvInputStream in = new Iso7816SimpleInputStream(efDir,
					0, efDir.length)) {

				TlvElement element = null;
				// Each top-level record is treated as a template whose first inner element is
				// compared with AID. The loop stops at the first match or when readElement returns
				// null at the end. A record that cannot be read this way throws, and the outer
				// catch then returns false.
				while ((element = in.readElement()) != null) {
					TlvElement inner = element.getTemplate().getElementAt(0);
					if (Arrays.equals(AID, inner.getContent())) {
						eIDSupported = true;
						break;
					}
				}
			}

			return eIDSupported;

		} catch (Exception e) {
			// EF.DIR not readable, the eID application is not supported
		}
		return false;
	}

}
