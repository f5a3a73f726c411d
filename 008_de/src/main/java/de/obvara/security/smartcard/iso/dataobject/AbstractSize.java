/*
 * Base for size data objects that read their TLV element's whole content as a big-endian integer;
 * for example, content 01 00 gives 256.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

public abstract class AbstractSize extends TlvElementBasedObject {

	public AbstractSize(TlvElement element) {
		super(element);
	}

	public int getSize() {
		return ByteArrayTools.toBigEndianInt(getElement().getContent(), 0,
				getElement().getLength());
	}
}
