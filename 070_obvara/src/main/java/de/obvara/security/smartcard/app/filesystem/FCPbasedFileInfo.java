/*
 * Answers CardFileInfo queries from a parsed FCP, fetching its file-id, size and file-descriptor
 * objects on each call. Every accessor tolerates a missing object: ids fall back to null or 0,
 * sizes and record values fall back to 0, and structure flags fall back to false. So a file whose
 * FCP lacks a descriptor reports itself as neither a directory nor transparent.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.iso.dataobject.FCP;
import de.obvara.security.smartcard.iso.dataobject.FileDescriptor;
import de.obvara.security.smartcard.iso.dataobject.FileID;
import de.obvara.security.smartcard.iso.dataobject.SizeExcludingStructure;
import de.obvara.security.smartcard.iso.dataobject.SizeIncludingStructure;
import de.obvara.tools.tlv.common.TlvElement;

public class FCPbasedFileInfo implements CardFileInfo {
	/**
	 * Set only in the constructor; none of the getters change it.
	 */
	private FCP fcp;

	public FCPbasedFileInfo(FCP fcp) {
		super();
		this.fcp = fcp;
	}

	public CardFileId getCardFile() {
		FileID element = fcp.getFileID();
		return element != null ? element.asCardFile() : null;
	}

	public TlvElement getElement() {
		return fcp.getElement();
	}

	public FCP getFCP() {
		return fcp;
	}

	/**
	 * Numeric form of the id; 0 is also returned when the FCP has none.
	 */
	public int getFileID() {
		FileID element = fcp.getFileID();
		return element != null ? element.asInt() : 0;
	}

	public int getLength() {
		SizeExcludingStructure excl = fcp.getSizeExcludingStructure();
		// The size excluding structure wins when both sizes are present; with neither, the length
		// is 0.
		if (excl != null) {
			return excl.getSize();
		}
		SizeIncludingStructure incl = fcp.getSizeIncludingStructure();
		return incl != null ? incl.getSize() : 0;
	}

	public int getNumberOfRecords() {
		FileDescriptor element = fcp.getFileDescriptor();
		return element != null ? element.getNumberOfRecords() : 0;
	}

	public int getRecordSize() {
		FileDescriptor element = fcp.getFileDescriptor();
		return element != null ? element.getMaximumRecordSize() : 0;
	}

	public boolean isCyclic() {
		FileDescriptor element = fcp.getFileDescriptor();
		return element != null ? element.isCyclic() : false;
	}

	public boolean isDirectory() {
		FileDescriptor element = fcp.getFileDescriptor();
		return element != null ? element.isDirectory() : false;
	}

	public boolean isTransparent() {
		FileDescriptor element = fcp.getFileDescriptor();
		return element != null ? element.isTransparent() : false;
	}

	public boolean isVariable() {
		FileDescriptor element = fcp.getFileDescriptor();
		return element != null ? element.isVariable() : false;
	}
}
