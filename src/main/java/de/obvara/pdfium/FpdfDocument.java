package de.obvara.pdfium;

import de.obvara.nativec.PseudoObject;
import de.obvara.pdfium.nativec.FPDF_DOCUMENT;

/**
 * A PDF document loaded by PDFium; close it with {@link Fpdfview#closeDocument}.
 */
public class FpdfDocument extends PseudoObject<FPDF_DOCUMENT> {

	public FpdfDocument(FPDF_DOCUMENT nativeObject) {
		super(nativeObject);
	}
}
