/*
 * Reads the pre-issuing data object with tag 0x46, whose first content byte is reported as the
 * chip manufacturer.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

/**
 * ISO 7816-4 pre-issuing data object.
 * 
 */
public class PreIssuingData extends TlvElementBasedObject {

	public static final int TAG = 0x46;

	public PreIssuingData(TlvElement element) {
		super(element);
	}

	public byte[] getCardManufacturer() {
		byte[] content = getElement().getContent();
		byte[] result = new byte[5];
		// Copies the five bytes after the first, so content shorter than six bytes makes arraycopy
		// throw IndexOutOfBoundsException.
		System.arraycopy(content, 1, result, 0, result.length);
		return result;
	}

	public int getChipManufacturer() {
		return getFirstByte();
	}
}
