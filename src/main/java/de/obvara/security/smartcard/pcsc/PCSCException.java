package de.obvara.security.smartcard.pcsc;

/**
 * A PC/SC call failed (with the PC/SC result code, 0 if unknown).
 */
public class PCSCException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public PCSCException(String message) {
		this(message, 0);
	}

	public PCSCException(String message, int code) {
		super(code == 0 ? message : message + String.format(" (0x%08X)", code));
		this.code = code;
	}

	public PCSCException(String message, Throwable cause) {
		super(message, cause);
		this.code = 0;
	}

	/**
	 * The PC/SC result code (SCARD_E_...), 0 if unknown.
	 */
	public int getCode() {
		return code;
	}

}
