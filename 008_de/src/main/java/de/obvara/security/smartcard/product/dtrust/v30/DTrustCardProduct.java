package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardinfo.CiCard;
import de.obvara.security.smartcard.model.CardInfoCardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v34.Starcos34Tools;

/**
 * {@link DTrustCardProduct} defines the known variations for D-TRUST cards
 * V3.0. When the {@link DTrustCardProduct} is
 * {@link #accepted(CiCard, ICardConnection)}, the type of the card is derived
 * from its serial number.
 * 
 */
public class DTrustCardProduct extends CardInfoCardProduct {

	// the card type derived from the serial number, 0 if unknown
	private int cardType = 0;

	/**
	 * Try reading the serial number of the card. If it has at least 6 bytes,
	 * {@link #getCardType()} will return the card type derived from it. If
	 * reading fails, the card type will be 1 (i.e. "advanced").
	 */
	@Override
	public void accepted(final CiCard ciCard, final ICardConnection scc) {
		super.accepted(ciCard, scc);

		// A serial shorter than 6 bytes leaves cardType unchanged, since it is not reset before
		// reading.
		try {
			final byte[] state = Starcos34Tools.getSerialNumber(this, scc);
			if (state.length >= 6) {
				// Sum of two nibbles, not a concatenation: the low nibble of byte 4 plus the high
				// nibble of byte 5. For example, 0x01 and 0x20 give 1 + 2 = 3 (multi). The range
				// is 0..30.
				cardType = (state[4] & 0x0f) + ((state[5] & 0xf0) >> 4);
			}
		} catch (final CardApplicationException e) {
			// Only a failed read falls back to 1. A computed value outside 1..4 is kept, and then
			// none of the is... methods returns true.
			cardType = 1;
		}
	}

	/**
	 * @return the card type (the values 1..4 are the known D-TRUST types)
	 */
	public int getCardType() {
		return cardType;
	}

	/**
	 * Returns true if this is a card of type "advanced"
	 * 
	 * @return true if {@link #getCardType()} equals 1
	 */
	public boolean isAdvanced() {
		return getCardType() == 1;
	}

	/**
	 * Returns true if this is a card of type "batch"
	 * 
	 * @return true if {@link #getCardType()} equals 4
	 */
	public boolean isBatch() {
		return getCardType() == 4;
	}

	/**
	 * Returns true if this is a card of type "multi".
	 * 
	 * @return true if {@link #getCardType()} equals 3
	 */
	public boolean isMulti() {
		return getCardType() == 3;
	}

	/**
	 * Return true if this is a card of type "standard"
	 * 
	 * @return true if {@link #getCardType()} equals 2
	 */
	public boolean isStandard() {
		return getCardType() == 2;
	}
}
