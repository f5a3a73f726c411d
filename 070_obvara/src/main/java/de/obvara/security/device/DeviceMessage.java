/*
 * An immutable message holding a numeric severity, a text and an optional subject object.
 */
package de.obvara.security.device;

public class DeviceMessage {

	/**
	 * Severity levels rise with seriousness in steps of 10, so callers can compare them
	 * numerically, for example severity >= SEVERITY_WARNING.
	 */
	static public final int SEVERITY_DEBUG = 0;

	static public final int SEVERITY_INFO = 10;

	static public final int SEVERITY_WARNING = 20;

	static public final int SEVERITY_ERROR = 30;

	final private int severity;

	final private String message;

	final private Object subject;

	public DeviceMessage(int severity, String message) {
		this(severity, message, null);
	}

	public DeviceMessage(int severity, String message, Object subject) {
		super();
		this.severity = severity;
		this.message = message;
		this.subject = subject;
	}

	/**
	 * Uses SEVERITY_INFO and no subject by default.
	 */
	public DeviceMessage(String message) {
		this(SEVERITY_INFO, message, null);
	}

	/**
	 * @return Returns the message.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return Returns the severity.
	 */
	public int getSeverity() {
		return severity;
	}

	/**
	 * @return Returns the subject.
	 */
	public Object getSubject() {
		return subject;
	}

}
