/*
 * Checked exception for a failed evidence verification; each constructor just passes its message
 * and cause to Exception.
 */
package de.obvara.ras;

public class EvidenceVerificationException extends Exception {

	public EvidenceVerificationException() {
		super();
	}

	public EvidenceVerificationException(String message) {
		super(message);
	}

	public EvidenceVerificationException(String message, Throwable cause) {
		super(message, cause);
	}

	public EvidenceVerificationException(Throwable cause) {
		super(cause);
	}


}
