package de.obvara.pdfium;

import de.obvara.pdfium.nativec.LibPdfium;

/**
 * Entry points to PDFium's system font API (fpdf_sysfontinfo.h).
 */
public class FpdfSysfontinfo {

	/**
	 * Install the font info PDFium asks for system fonts.
	 */
	public static void setSystemFontInfo(FpdfSysfontinfoObject fontInfo) {
		LibPdfium.getLib().getFunction("FPDF_SetSystemFontInfo").invoke(Void.class,
				new Object[] { fontInfo.getNativeObject() });
	}

	private FpdfSysfontinfo() {
	}
}
