package de.obvara.pdf.cos;

/**
 * An unchecked failure in the COS layer, typically wrapping an IO or parse error that happened
 * while an object was accessed.
 */
public class COSRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public COSRuntimeException(String message) {
		super(message);
	}

	public COSRuntimeException(Throwable cause) {
		super(cause);
	}

	public COSRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
