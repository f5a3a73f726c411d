package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;

/**
 * Based on and containing TLV encoded information from a smart card ATR.
 */
public class Atr extends TlvTemplateBasedObject {

	public Atr(TlvTemplate template) {
		super(template);
	}

	/**
	 * Returns null when the ATR holds no element tagged 0x66; otherwise builds a new CardData on
	 * each call.
	 */
	public CardData getCardData() {
		TlvElement element = getElementTagged(0x66);
		if (element != null) {
			return new CardData(element);
		}
		return null;
	}

}
