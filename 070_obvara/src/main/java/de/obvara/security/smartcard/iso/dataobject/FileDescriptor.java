package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

/**
 * Wraps tag 82h. Byte 0 is the file descriptor byte, the maximum record size starts at offset 2,
 * and the number of records starts at offset 4.
 */
public class FileDescriptor extends TlvElementBasedObject {

	public static final int TAG = 0x82;

	public static final int FLAG_EF = 0x00;

	public static final int FLAG_DF = 0x38;

	public static final int FLAG_SHAREABLE = 0x40;

	public static final int FLAG_LINEAR_FIXED = 0x02;

	public static final int FLAG_LINEAR_FIXED_TLV = 0x03;

	public static final int FLAG_LINEAR_VARIABLE = 0x04;

	public static final int FLAG_LINEAR_VARIABLE_TLV = 0x05;

	public static final int FLAG_CYCLIC_FIXED = 0x06;

	public static final int FLAG_CYCLIC_FIXED_TLV = 0x07;

	public static final int FLAG_TRANSPARENT = 0x01;

	private static final int TEST_VARIABLE = 0x06;

	private static final int TEST_VARIABLE_RESULT = 0x04;

	private static final int TEST_TRANSPARENT = 0x07;

	public FileDescriptor(TlvElement element) {
		super(element);
	}

	/**
	 * Return the maximum size of a record in the file descriptor.
	 * 
	 * @return The value as an int.
	 */
	public int getMaximumRecordSize() {
		// A length of 3 gives a one-byte size at offset 2. A length of 4 or more reads two bytes
		// at offsets 2 and 3. Shorter elements give 0.
		if (getElement().getLength() > 2) {
			if (getElement().getLength() == 3) {
				return TlvTools.asUnsignedInt(getElement().getContent(), 2, 1);
			}
			return TlvTools.asUnsignedInt(getElement().getContent(), 2, 2);
		}
		return 0;
	}

	/**
	 * Return the total number of records in the file descriptor.
	 * 
	 * @return The value as an int.
	 */
	public int getNumberOfRecords() {
		// The record count is only read when the content is longer than 4 bytes. Otherwise this
		// returns 0. A length of 5 gives a one-byte count, read unsigned.
		if (getElement().getLength() > 4) {
			if (getElement().getLength() == 5) {
				return TlvTools.asUnsignedInt(getElement().getContent(), 4, 1);
			}
			return TlvTools.asInt(getElement().getContent(), 4, 2);
		}
		return 0;
	}

	public boolean isCyclic() {
		// The DF check comes first, because a DF byte could otherwise match the EF structure
		// masks.
		if (isDirectory()) {
			return false;
		}
		// Masking with 0x06 means both 0x06 and 0x07 count as cyclic.
		return (getFirstByte() & TEST_VARIABLE) == FLAG_CYCLIC_FIXED;
	}

	public boolean isDirectory() {
		// All three bits of 0x38 must be set. For example, 0x38 is a DF but 0x08 is not.
		return (getFirstByte() & FLAG_DF) == FLAG_DF;
	}

	public boolean isShareable() {
		return (getFirstByte() & FLAG_SHAREABLE) == FLAG_SHAREABLE;
	}

	public boolean isTransparent() {
		if (isDirectory()) {
			return false;
		}
		// Masking with 0x07 means only a low value of exactly 0x01 is transparent.
		return (getFirstByte() & TEST_TRANSPARENT) == FLAG_TRANSPARENT;
	}

	public boolean isVariable() {
		if (isDirectory()) {
			return false;
		}
		// Masking with 0x06 and expecting 0x04 means both 0x04 and 0x05 count as linear variable.
		return (getFirstByte() & TEST_VARIABLE) == TEST_VARIABLE_RESULT;
	}

}
