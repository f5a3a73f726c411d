package de.obvara.pdfium;

import de.obvara.nativec.PseudoObject;
import de.obvara.nativec.type.NativeVoid;
import de.obvara.pdfium.nativec.LibPdfium;

/**
 * PDFium's default system font info (FPDF_SYSFONTINFO from FPDF_GetDefaultSystemFontInfo), which
 * finds the fonts of the system.
 */
public class FpdfSysfontinfoObject extends PseudoObject<NativeVoid> {

	public FpdfSysfontinfoObject() {
		super((NativeVoid) LibPdfium.getLib().getFunction("FPDF_GetDefaultSystemFontInfo").invoke(NativeVoid.class,
				new Object[0]));
	}
}
