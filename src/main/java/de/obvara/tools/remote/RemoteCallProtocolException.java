package de.obvara.tools.remote;

/**
 * A remote call failed in its transport or protocol (connection, timeout, marshalling, a status
 * that is no result), not on the remote side. The code names the kind of failure, for example
 * "Protocol-Other" or an HTTP status code.
 */
public class RemoteCallProtocolException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String code;

	public RemoteCallProtocolException(String message, String code) {
		super(message);
		this.code = code;
	}

	public RemoteCallProtocolException(String message, String code, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String toString() {
		return super.toString() + " [" + code + "]";
	}
}
