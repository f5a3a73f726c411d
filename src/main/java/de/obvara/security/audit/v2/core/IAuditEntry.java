package de.obvara.security.audit.v2.core;

/**
 * One entry of a sealed audit trail.
 */
public interface IAuditEntry {

	/**
	 * The kind of entry: {@link Audit#CMD_OPEN}, {@link Audit#CMD_LOG},
	 * {@link Audit#CMD_HEARTBEAT}, {@link Audit#CMD_SIGN} or {@link Audit#CMD_CLOSE}.
	 */
	char getAuditCommand();

	/**
	 * The message of the entry, null for entries without one.
	 */
	String getAuditMessage();

	/**
	 * The seal chaining this entry to the previous one: digest over the previous seal, sequence
	 * number, tick, command and message.
	 */
	byte[] getAuditSeal();

	/**
	 * The number of the entry within its session, counting from 0.
	 */
	int getAuditSequenceNumber();

	/**
	 * The time of the entry in milliseconds since the epoch.
	 */
	long getAuditTick();
}
