/*
 * Exposes the DF name carried by its TLV element as the element's raw content bytes, with no
 * decoding.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

/**
 * Wraps a TLV element 84h Primitive -- 132
 */
public class DFName extends TlvElementBasedObject {

	public DFName(TlvElement element) {
		super(element);
	}

	public byte[] getName() {
		return getElement().getContent();
	}

}
