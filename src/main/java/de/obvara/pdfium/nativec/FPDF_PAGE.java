package de.obvara.pdfium.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.type.NativeVoid;

/**
 * A PDFium page (FPDF_PAGE), an opaque handle.
 */
public class FPDF_PAGE extends NativeVoid {

	public FPDF_PAGE(INativeHandle handle) {
		super(handle);
	}
}
