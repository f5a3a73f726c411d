package de.obvara.security.audit.v2.core;

/**
 * Writing or sealing an audit entry failed.
 */
public class AuditException extends Exception {

	public AuditException(String message) {
		super(message);
	}

	public AuditException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuditException(Throwable cause) {
		super(cause);
	}
}
