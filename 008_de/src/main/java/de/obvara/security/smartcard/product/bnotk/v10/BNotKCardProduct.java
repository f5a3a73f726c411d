/*
 * Card product that works out a card type once the card has been accepted. In accepted it reads
 * the serial number with the Starcos 3.4 helper and derives the type from two nibbles of bytes 4
 * and 5. The isAdvanced, isStandard, isMulti and isBatch predicates each test one value of that
 * type.
 */
package de.obvara.security.smartcard.product.bnotk.v10;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardinfo.CiCard;
import de.obvara.security.smartcard.model.CardInfoCardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v34.Starcos34Tools;

public class BNotKCardProduct extends CardInfoCardProduct {

	/**
	 * Stays 0 until accepted reads a serial number of at least six bytes. A value of 0 matches
	 * none of the predicates.
	 */
	private int cardType = 0;

	public BNotKCardProduct() {
		super();
	}

	@Override
	public void accepted(CiCard cardInfo, ICardConnection cardConnection) {
		super.accepted(cardInfo, cardConnection);
		try {
			byte[] serialNumber = Starcos34Tools.getSerialNumber(this,
					cardConnection);
			// A shorter serial number leaves cardType as it was, which is 0 on a fresh object or
			// the value from an earlier call.
			if (serialNumber.length >= 6) {
				// Adds the low nibble of byte 4 to the high nibble of byte 5. For example, byte 4
				// = 0x12 and byte 5 = 0x10 give 2 + 1 = 3, so isMulti is true.
				cardType = (serialNumber[4] & 0x0f) + ((serialNumber[5] & 0xf0) >> 4);
			}
		} catch (CardApplicationException e) {
			// serial number not readable, treat as advanced card
			cardType = 1;
		}
	}


	/**
	 * @return the cardType
	 */
	public int getCardType() {
		return cardType;
	}

	public boolean isAdvanced() {
		return getCardType() == 1;
	}

	public boolean isBatch() {
		return getCardType() == 4;
	}

	public boolean isMulti() {
		return getCardType() == 3;
	}

	public boolean isStandard() {
		return getCardType() == 2;
	}

}
