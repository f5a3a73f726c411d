package de.obvara.tools.exception;

/**
 * An exception that carries a code, for example one reported by a remote party.
 */
public class EncodedException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String code;

	public EncodedException(String code, String message) {
		super(message);
		this.code = code;
	}

	public EncodedException(String code, Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}

}
