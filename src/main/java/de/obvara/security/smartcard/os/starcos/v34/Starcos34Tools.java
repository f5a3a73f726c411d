package de.obvara.security.smartcard.os.starcos.v34;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v32.Starcos32Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for STARCOS 3.4 cards: the key descriptions (EF_KEYD) and the serial number.
 */
public class Starcos34Tools {

	static public final CardFilePath EF_KEYD = new CardFilePath("0013");

	/**
	 * The key descriptions of the current DF.
	 */
	static public List<KeyDObject> getKeyDObjects(ICardProduct cardProduct,
			ICardConnection connection) throws CardApplicationException {
		IFileSystemApplication fs = cardProduct.createCardApplication(connection,
				IFileSystemApplication.class);
		List<KeyDObject> result = new ArrayList<KeyDObject>();
		for (byte[] record : fs.readRecords(EF_KEYD, -1)) {
			try {
				result.add(new KeyDObject(Iso7816BerElement.parseTemplate(record, 0,
						record.length)));
			} catch (IOException e) {
				throw new CardApplicationException("malformed key description", e);
			}
		}
		return result;
	}

	/**
	 * How many signatures one verification of <code>info</code> allows (the security status
	 * evaluation counter of the signature CRT in the key description of the PIN's key); 1
	 * when the card does not say.
	 */
	public static int getSecurityStatusEvaluationCounter(ICardProduct cardProduct,
			ICardConnection connection, IPinInfo info) {
		try {
			IFileSystemApplication fs = cardProduct.createCardApplication(connection,
					IFileSystemApplication.class);
			fs.selectDf(info.getDirectory(), false);
			for (KeyDObject keyD : getKeyDObjects(cardProduct, connection)) {
				if ((keyD.getReferenceId() & 0x7f) != (info.getReference() & 0x7f)) {
					continue;
				}
				KeyDSeObject se = keyD.getSecurityEnvironment(0);
				return se == null ? 1 : se.getSecurityStatusEvaluationCounter(KeyDSeObject.CRT_DS);
			}
			return 1;
		} catch (Exception e) {
			return 1;
		}
	}

	static public byte[] getSerialNumber(ICardProduct cardProduct, ICardConnection connection)
			throws CardApplicationException {
		return Starcos32Tools.getSerialNumber(cardProduct, connection);
	}

	private Starcos34Tools() {
	}

}
