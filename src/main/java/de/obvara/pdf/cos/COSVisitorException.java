package de.obvara.pdf.cos;

/**
 * A visitor failed while walking COS objects.
 */
public class COSVisitorException extends Exception {

	private static final long serialVersionUID = 1L;

	public COSVisitorException(String message) {
		super(message);
	}

	public COSVisitorException(Throwable cause) {
		super(cause);
	}
}
