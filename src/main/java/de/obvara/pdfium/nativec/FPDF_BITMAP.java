package de.obvara.pdfium.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.type.NativeVoid;

/**
 * A PDFium bitmap (FPDF_BITMAP), an opaque handle.
 */
public class FPDF_BITMAP extends NativeVoid {

	public FPDF_BITMAP(INativeHandle handle) {
		super(handle);
	}
}
