/*
 * Decides whether a connected card belongs to this product. It reads a file, parses it as
 * ATR-style card data, and rejects cards whose card manufacturer bytes equal MANUFACTURER_GUD;
 * otherwise it defers to the card-info based check of the superclass.
 */
package de.obvara.security.smartcard.product.egk.v053;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardinfo.CiCard;
import de.obvara.security.smartcard.iso.dataobject.Atr;
import de.obvara.security.smartcard.iso.dataobject.PreIssuingData;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.CardInfoCardProduct;

import java.util.Arrays;

/**
 * Distinguish between eGK types.
 * 
 */
public class EGKCardProduct extends CardInfoCardProduct {
	/**
	 * Compared with Arrays.equals, so only a byte-for-byte identical manufacturer value causes
	 * rejection.
	 */
	static final public byte[] MANUFACTURER_GUD = {};

	@Override
	public boolean accept(CiCard card, ICardConnection connection) {
		try {
			// basic check on EF.GDO
			IFileSystemApplication fileSystem = createCardApplication(
					connection, IFileSystemApplication.class);

			CardFileId efAid = new CardFileId(""); //$NON-NLS-1$
			byte[] efGdo = fileSystem.readBinary(efAid);
			Atr atr = new Atr(Iso7816BerElement.parseTemplate(efGdo, 0,
					efGdo.length));
			PreIssuingData piData = atr.getCardData().getPreIssuingData();
			piData.getChipManufacturer();
			byte[] cardMft = piData.getCardManufacturer();
			if (Arrays.equals(cardMft, MANUFACTURER_GUD)) {
				return false;
			}
		} catch (Exception ex) {
			// fall back to the default check
		}
		// Reached both after a non-matching manufacturer and after any read or parse failure, so
		// an error never rejects a card on its own.
		return super.accept(card, connection);
	}

}
