package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

/**
 * The card data template (tag 66) of the ATR / EF.ATR; it holds the pre-issuing data (tag 46).
 */
public class CardData extends TlvElementBasedObject {

	public CardData(TlvElement element) {
		super(element);
	}

	/**
	 * The pre-issuing data, null if the template holds none.
	 */
	public PreIssuingData getPreIssuingData() {
		TlvElement element = getElement(PreIssuingData.TAG);
		return element == null ? null : new PreIssuingData(element);
	}

}
