package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;

/**
 * FCP tag 81: number of data bytes in the file, including structural information.
 */
public class SizeIncludingStructure extends AbstractSize {

	public SizeIncludingStructure(TlvElement element) {
		super(element);
	}

}
