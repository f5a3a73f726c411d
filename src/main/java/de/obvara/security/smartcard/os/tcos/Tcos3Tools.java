package de.obvara.security.smartcard.os.tcos;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPrivateKeyInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;

/**
 * Helpers for TCOS 3 cards.
 */
public class Tcos3Tools {

	/**
	 * The key description file, relative to the key's directory.
	 */
	static public final CardFilePath EF_KEYD = new CardFilePath("5349");

	/**
	 * The EF_KEYD record describing <code>privateKeyInfo</code> (looked up in the key's
	 * directory), null when the card has none for it.
	 */
	static public KeydObject getKeydObject(ICardConnection connection, ICardProduct product,
			IPrivateKeyInfo privateKeyInfo) throws CardApplicationException {
		IFileSystemApplication fs = product.createCardApplication(connection,
				IFileSystemApplication.class);
		if (privateKeyInfo.getDirectory() != null) {
			fs.selectDf(privateKeyInfo.getDirectory(), false);
		}
		byte[][] records;
		try {
			records = fs.readRecordsCached(EF_KEYD, 255);
		} catch (CardApplicationException e) {
			return null;
		}
		for (byte[] record : records) {
			try {
				Iso7816BerElement element = Iso7816BerElement.parseElement(record, 0,
						record.length);
				if (element == null) {
					continue;
				}
				KeydObject keyd = new KeydObject(element);
				if (keyd.getKeyReference() == (privateKeyInfo.getReference() & 0xFF)) {
					return keyd;
				}
			} catch (IOException | IllegalArgumentException e) {
				// not a key description; look at the next record
			}
		}
		return null;
	}

	private Tcos3Tools() {
	}

}
