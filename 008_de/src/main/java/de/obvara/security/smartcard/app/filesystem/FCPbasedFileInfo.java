/*
 * Answers CardFileInfo queries by reading the parts of a wrapped FCP. Each getter fetches the
 * relevant part (file ID, size or file descriptor) and falls back to a neutral value when the FCP
 * lacks it: null for the file reference, 0 for numbers and false for the type flags. Callers
 * therefore cannot tell a missing entry from a real zero or false.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.iso.dataobject.FCP;
import de.obvara.security.smartcard.iso.dataobject.FileDescriptor;
import de.obvara.security.smartcard.iso.dataobject.FileID;
import de.obvara.security.smartcard.iso.dataobject.SizeExcludingStructure;
import de.obvara.security.smartcard.iso.dataobject.SizeIncludingStructure;
import de.obvara.tools.tlv.common.TlvElement;

/**
 * An implementation for the {@link CardFileInfo} interface based on Tag mapping
 * {@link FCP}s.
 */
public class FCPbasedFileInfo implements CardFileInfo {

	private FCP fcp;

	/**
	 * Create a file info based on {@link FCP} information.
	 * 
	 * @param fcp
	 *            The {@link FCP} used to create the info
	 */
	public FCPbasedFileInfo(FCP fcp) {
		super();
		this.fcp = fcp;
	}

	/**
	 * Returns null rather than a default id when the FCP carries no file ID.
	 */
	public CardFileId getCardFile() {
		FileID fileID = fcp.getFileID();
		if (fileID != null) {
			return fileID.asCardFile();
		}
		return null;
	}

	public TlvElement getElement() {
		return fcp.getElement();
	}

	public FCP getFCP() {
		return fcp;
	}

	/**
	 * A missing file ID yields 0, so a result of 0 may mean either no ID or an actual ID of 0.
	 */
	public int getFileID() {
		FileID fileID = fcp.getFileID();
		if (fileID != null) {
			return fileID.asInt();
		}
		return 0;
	}

	/**
	 * The size excluding structure wins when both sizes are present. The size including structure
	 * is used only when the first is absent, and the result is 0 when neither exists.
	 */
	public int getLength() {
		SizeExcludingStructure sizeExcludingStructure = fcp
				.getSizeExcludingStructure();
		if (sizeExcludingStructure != null) {
			return sizeExcludingStructure.getSize();
		}
		SizeIncludingStructure sizeIncludingStructure = fcp
				.getSizeIncludingStructure();
		if (sizeIncludingStructure != null) {
			return sizeIncludingStructure.getSize();
		}
		return 0;
	}

	public int getNumberOfRecords() {
		FileDescriptor fileDescriptor = fcp.getFileDescriptor();
		if (fileDescriptor != null) {
			return fileDescriptor.getNumberOfRecords();
		}
		return 0;
	}

	/**
	 * Uses the descriptor's maximum record size, and returns 0 when the FCP has no file
	 * descriptor.
	 */
	public int getRecordSize() {
		FileDescriptor fileDescriptor = fcp.getFileDescriptor();
		if (fileDescriptor != null) {
			return fileDescriptor.getMaximumRecordSize();
		}
		return 0;
	}

	/**
	 * This and the following type flags return false without a file descriptor, so such a file is
	 * reported as neither cyclic, directory, TLV, transparent nor variable.
	 */
	public boolean isCyclic() {
		FileDescriptor fileDescriptor = fcp.getFileDescriptor();
		if (fileDescriptor != null) {
			return fileDescriptor.isCyclic();
		}
		return false;
	}

	public boolean isDirectory() {
		FileDescriptor fileDescriptor = fcp.getFileDescriptor();
		if (fileDescriptor != null) {
			return fileDescriptor.isDirectory();
		}
		return false;
	}

	public boolean isTlv() {
		FileDescriptor fileDescriptor = fcp.getFileDescriptor();
		if (fileDescriptor != null) {
			return fileDescriptor.isTlv();
		}
		return false;
	}

	public boolean isTransparent() {
		FileDescriptor fileDescriptor = fcp.getFileDescriptor();
		if (fileDescriptor != null) {
			return fileDescriptor.isTransparent();
		}
		return false;
	}

	public boolean isVariable() {
		FileDescriptor fileDescriptor = fcp.getFileDescriptor();
		if (fileDescriptor != null) {
			return fileDescriptor.isVariable();
		}
		return false;
	}

}
