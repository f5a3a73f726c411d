package de.obvara.tools.license;

/**
 * A licence check refused an operation: no valid licence, a used up account, a limit exceeded or a
 * licence file that cannot be read. Unchecked, so set-once guards can throw it anywhere.
 */
public class LicenseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LicenseException(String message) {
		super(message);
	}

	public LicenseException(String message, Throwable cause) {
		super(message, cause);
	}

}
