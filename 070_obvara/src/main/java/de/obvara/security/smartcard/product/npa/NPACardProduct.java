package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardinfo.CiCard;
import de.obvara.security.smartcard.model.CardInfoCardProduct;
import de.obvara.security.smartcard.model.IPinInfo;

/**
 * A representation of the NPA card.
 * 
 * NPA cards support two kinds of PINs
 * <ul>
 * <li>eID PIN</li>
 * <li>qualified signature PIN</li>
 * </ul>
 *
 */
public class NPACardProduct extends CardInfoCardProduct {
	/**
	 * These ids are matched as prefixes by getPinInfo, so an id that extends one of them also
	 * matches.
	 */
	static public final String PIN_CAN = "PIN.CAN";
	static public final String PIN_PIN = "PIN.PIN";
	static public final String PIN_QSIG = "PIN.QSIG";
	static public final String PIN_PUK = "PIN.PUK";

	/**
	 * @param cardInfo
	 * @param cardConnection
	 * @see de.obvara.security.smartcard.model.CardInfoCardProduct
	 */
	@Override
	public void accepted(CiCard cardInfo, ICardConnection cardConnection) {
		super.accepted(cardInfo, cardConnection);
	}

	public IPinInfo getCanPinInfo() {
		return getPinInfo(PIN_CAN);
	}

	/**
	 * The first PIN info in getPinInfos order whose id starts with the given prefix wins. Returns
	 * null if none matches.
	 */
	protected IPinInfo getPinInfo(String id) {
		IPinInfo[] pins = getPinInfos();
		for (IPinInfo pin : pins) {
			if (pin.getId().startsWith(id)) {
				return pin;
			}
		}
		return null;
	}

	public IPinInfo getPinPinInfo() {
		return getPinInfo(PIN_PIN);
	}

	public IPinInfo getPukPinInfo() {
		return getPinInfo(PIN_PUK);
	}
}
