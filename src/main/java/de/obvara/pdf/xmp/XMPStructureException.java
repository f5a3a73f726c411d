package de.obvara.pdf.xmp;

/**
 * The XMP metadata could not be read or written.
 */
public class XMPStructureException extends Exception {

	private static final long serialVersionUID = 1L;

	public XMPStructureException(String message) {
		super(message);
	}

	public XMPStructureException(String message, Throwable cause) {
		super(message, cause);
	}
}
