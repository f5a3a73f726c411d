/*
 * Wraps the file status element (tag 85) and gives names to its bit flags.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

/**
 * Wraps a TLV element 85h
 */
public class FileStatus extends TlvElementBasedObject {

	public static final int TAG = 0x85;

	public static final int STATUS_DEACTIVATION_FLAG = 0x80;

	public static final int STATUS_DEACTIVATION_MODE = 0x40;

	public static final int STATUS_TERMINATION_FLAG = 0x20;

	public static final int STATUS_DEATH_ENABLE = 0x10;

	public static final int STATUS_CHECKSUM = 0x00;

	public FileStatus(TlvElement element) {
		super(element);
	}

	@Override
	public byte getFirstByte() {
		// Reads content byte 0 directly, so empty content throws ArrayIndexOutOfBoundsException.
		// The byte is signed, so values from 0x80 upward are negative; test the flags with a
		// bitwise AND.
		return getElement().getContent()[0];
	}

}
