package de.obvara.security.audit.v2.core;

/**
 * A sealed chain of audit entries, from open to close.
 */
public interface IAuditSession {

	/**
	 * Write the closing entry; only a signature entry may follow.
	 */
	IAuditEntry close() throws AuditException;

	/**
	 * Write a heartbeat entry, proving the chain was alive at this time.
	 */
	IAuditEntry heartbeat() throws AuditException;

	/**
	 * Write an entry holding <code>message</code>.
	 */
	IAuditEntry log(String message) throws AuditException;

	/**
	 * Write the opening entry; it must be the first one.
	 */
	IAuditEntry open() throws AuditException;

	/**
	 * Write a signature entry over the chain so far, or return null when the audit has no
	 * signing key configured.
	 */
	IAuditEntry sign() throws AuditException;
}
