package de.obvara.pdfium.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.type.NativeVoid;

/**
 * A PDFium document (FPDF_DOCUMENT), an opaque handle.
 */
public class FPDF_DOCUMENT extends NativeVoid {

	public FPDF_DOCUMENT(INativeHandle handle) {
		super(handle);
	}
}
