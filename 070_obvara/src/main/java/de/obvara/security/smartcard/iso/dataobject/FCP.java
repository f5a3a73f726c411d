package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedComposite;

/**
 * FCP template (tag 62h). Each accessor looks up one child tag and returns null when that tag is
 * missing.
 */
public class FCP extends TlvElementBasedComposite {

	public static final int TAG = 0x62;

	public FCP(TlvElement element) {
		super(element);
	}

	/**
	 * @return The DFName present on the FCP element.
	 */
	public DFName getDFName() {
		// Tag 84h holds the DF name.
		TlvElement element = getElement(0x84);
		if (element != null) {
			return new DFName(element);
		}
		return null;
	}

	/**
	 * @return The FileDescriptor representing the file this FCP is part of.
	 *         <code>null</code> if the information is not present on the FCP.
	 */
	public FileDescriptor getFileDescriptor() {
		TlvElement element = getElement(FileDescriptor.TAG);
		if (element != null) {
			return new FileDescriptor(element);
		}
		return null;
	}

	/**
	 * @return The {@link FileID} representing the file id for the file this FCP
	 *         is part of. <code>null</code> if the information is not present
	 *         on the FCP.
	 */
	public FileID getFileID() {
		TlvElement element = getElement(FileID.TAG);
		if (element != null) {
			return new FileID(element);
		}
		return null;
	}

	/**
	 * @return The number of bytes excluding any structural control information
	 *         for the file the FCP belongs to. <code>null</code>, when the
	 *         information is not present on the FCP.
	 */
	public SizeExcludingStructure getSizeExcludingStructure() {
		// Tag 80h holds the size excluding structural information.
		TlvElement element = getElement(0x80);
		if (element != null) {
			return new SizeExcludingStructure(element);
		}
		return null;
	}

	/**
	 * @return The number of bytes including any structural control information
	 *         for the file the FCP belongs to. <code>null</code>, when the
	 *         information is not present on the FCP.
	 */
	public SizeIncludingStructure getSizeIncludingStructure() {
		// Tag 81h holds the size including structural information.
		TlvElement element = getElement(0x81);
		if (element != null) {
			return new SizeIncludingStructure(element);
		}
		return null;
	}

}
