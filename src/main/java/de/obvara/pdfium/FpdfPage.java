package de.obvara.pdfium;

import de.obvara.nativec.PseudoObject;
import de.obvara.pdfium.nativec.FPDF_PAGE;

/**
 * A page loaded by PDFium; close it with {@link Fpdfview#closePage}.
 */
public class FpdfPage extends PseudoObject<FPDF_PAGE> {

	public FpdfPage(FPDF_PAGE nativeObject) {
		super(nativeObject);
	}
}
