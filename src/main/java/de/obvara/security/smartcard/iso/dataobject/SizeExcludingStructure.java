package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;

/**
 * FCP tag 80: number of data bytes in the file, excluding structural information.
 */
public class SizeExcludingStructure extends AbstractSize {

	public SizeExcludingStructure(TlvElement element) {
		super(element);
	}

}
