/*
 * Derives a card type from the serial number when the card is accepted and exposes it through the
 * is* tests: 1 advanced, 2 standard, 3 multi, 4 batch.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardinfo.CiCard;
import de.obvara.security.smartcard.model.CardInfoCardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.Starcos34Tools;

public class DTrustCardProduct extends CardInfoCardProduct {

	/**
	 * Stays 0, which matches none of the tests, when the serial number is shorter than six bytes.
	 */
	private int cardType = 0;

	public DTrustCardProduct() {
		super();
	}

	@Override
	public void accepted(CiCard card, ICardConnection connection) {
		super.accepted(card, connection);

		try {
			byte[] sno = Starcos34Tools.getSerialNumber(this, connection);
			if (sno.length >= 6) {
				// card type is encoded in the serial number
				cardType = (sno[4] & 0x0f) + ((sno[5] & 0xf0) >> 4);
			}
		} catch (CardApplicationException e) {
			// A failed serial read falls back to type 1, so isAdvanced is true.
			cardType = 1;
		}
	}

	public int getCardType() {
		return cardType;
	}

	public boolean isMulti() {
		return getCardType() == 3;
	}

	public boolean isStandard() {
		return getCardType() == 2;
	}

	public boolean isAdvanced() {
		return getCardType() == 1;
	}

	public boolean isBatch() {
		return getCardType() == 4;
	}
}
