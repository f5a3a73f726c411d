package de.obvara.pdfium;

/**
 * A PDFium call failed (a load or create call gave no result); {@link Fpdfview#getLastError()}
 * may tell why.
 */
public class PdfiumException extends Exception {

	private static final long serialVersionUID = 1L;

	public PdfiumException() {
		super("PDFium call failed");
	}

	public PdfiumException(String message) {
		super(message);
	}
}
