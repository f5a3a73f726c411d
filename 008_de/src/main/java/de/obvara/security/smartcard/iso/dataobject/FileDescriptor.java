package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

/**
 * ISO 7816-4 File Descriptor data object.
 * 
 */
public class FileDescriptor extends TlvElementBasedObject {

	public static final int TAG = 0x82;

	public final static int FLAG_EF = (0x00);

	/**
	 * A DF has bits 5, 4 and 3 all set (0x38). Any descriptor byte with one of them clear counts
	 * as an EF.
	 */
	public final static int FLAG_DF = ((1 << 5) | (1 << 4) | (1 << 3));

	public final static int FLAG_SHAREABLE = (1 << 6);

	public final static int FLAG_LINEAR_FIXED = (1 << 1);

	public final static int FLAG_LINEAR_FIXED_TLV = (1 << 1) | (1 << 0);

	public final static int FLAG_LINEAR_VARIABLE = (1 << 2);

	public final static int FLAG_LINEAR_VARIABLE_TLV = (1 << 2) | (1 << 0);

	public final static int FLAG_CYCLIC_FIXED = (1 << 2) | (1 << 1);

	public final static int FLAG_CYCLIC_FIXED_TLV = (1 << 2) | (1 << 1)
			| (1 << 0);

	public final static int FLAG_TRANSPARENT = (1 << 0);

	/**
	 * Bits 2-1 give the EF record structure: 01 fixed, 10 variable, 11 cyclic. Bit 0 marks TLV
	 * records, or a transparent EF when bits 2-1 are clear.
	 */
	private final static int TEST_TYPE = (1 << 2) | (1 << 1);

	private final static int TEST_TYPE_FIXED = (1 << 1);

	private final static int TEST_TYPE_VARIABLE = (1 << 2);

	private final static int TEST_TYPE_CYCLIC = (1 << 2) | (1 << 1);

	private final static int TEST_TRANSPARENT = (1 << 2) | (1 << 1) | (1 << 0);

	public FileDescriptor(TlvElement element) {
		super(element);
	}

	/**
	 * The record size sits at offset 2, one byte when the length is 3 and two bytes otherwise. A
	 * length of 2 or less gives 0.
	 */
	public int getMaximumRecordSize() {
		if (getElement().getLength() > 2) {
			if (getElement().getLength() == 3) {
				return ByteArrayTools.toBigEndianIntUnsigned(getElement()
						.getContent(), 2, 1);
			} else {
				return ByteArrayTools.toBigEndianIntUnsigned(getElement()
						.getContent(), 2, 2);
			}
		}
		return 0;
	}

	/**
	 * The record count sits at offset 4, one byte when the length is 5 and two bytes otherwise. A
	 * length of 4 or less gives 0.
	 */
	public int getNumberOfRecords() {
		if (getElement().getLength() > 4) {
			if (getElement().getLength() == 5) {
				return ByteArrayTools.toBigEndianIntUnsigned(getElement()
						.getContent(), 4, 1);
			} else {
				return ByteArrayTools.toBigEndianIntUnsigned(getElement()
						.getContent(), 4, 2);
			}
		}
		return 0;
	}

	/**
	 * @return True only if it is a cyclic EF.
	 */
	public boolean isCyclic() {
		// The DF test comes first because a DF's low bits must not be read as an EF structure.
		if (isDirectory()) {
			return false;
		}
		return ((getFirstByte() & TEST_TYPE) == TEST_TYPE_CYCLIC);
	}

	/**
	 * @return True only if it is a DF.
	 */
	public boolean isDirectory() {
		return ((getFirstByte() & FLAG_DF) == FLAG_DF);
	}

	/**
	 * @return True only if it is a linear fixed EF
	 * @see #isFixed()
	 */
	public boolean isFixed() {
		if (isDirectory()) {
			return false;
		}
		return ((getFirstByte() & TEST_TYPE) == TEST_TYPE_FIXED);
	}

	/**
	 * @return True only if it is a shareable EF or DF.
	 */
	public boolean isShareable() {
		return ((getFirstByte() & FLAG_SHAREABLE) == FLAG_SHAREABLE);
	}

	/**
	 * @return True only if it is a record based EF with TLV structure.
	 */
	public boolean isTlv() {
		if (isDirectory()) {
			return false;
		}
		// True for structure bits 011, 101 and 111. For example, 0x05 is a linear variable EF with
		// TLV records.
		return ((getFirstByte() & TEST_TYPE) != 0)
				&& ((getFirstByte() & FLAG_TRANSPARENT) != 0);
	}

	/**
	 * @return True only if it is a transparent EF.
	 */
	public boolean isTransparent() {
		if (isDirectory()) {
			return false;
		}
		// True only when bits 2-0 are exactly 001.
		return ((getFirstByte() & TEST_TYPE) == 0)
				&& ((getFirstByte() & TEST_TRANSPARENT) != 0);
	}

	/**
	 * @return True only if it is a linear variable EF Variable EF has variable
	 *         record size, but this is not relevant. The important thing is,
	 *         that in opposite to transparent EFs the content is divided to
	 *         records.
	 * @see #isFixed()
	 */
	public boolean isVariable() {
		if (isDirectory()) {
			return false;
		}
		return ((getFirstByte() & TEST_TYPE) == TEST_TYPE_VARIABLE);
	}
}
