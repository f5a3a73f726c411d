package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

/**
 * ISO 7816-4 Short File Identifier data object.
 * 
 */
public class ShortFileID extends TlvElementBasedObject {

	public static final int TAG = 0x88;

	public ShortFileID(TlvElement element) {
		super(element);
	}

	/**
	 * Returns the short EF identifier, which the upper five bits of the stored byte encode. For
	 * example, 08 gives 1.
	 */
	public int asInt() {
		return ByteArrayTools.toBigEndianInt(getElement().getContent(), 0,
				getElement().getLength()) >> 3;
	}
}
