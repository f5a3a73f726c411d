package de.obvara.cloudsuite.gears.core.client;

/**
 * A call to a gears service failed: with an HTTP status and the service's error code and message,
 * or because it could not be made at all (status 0).
 */
public class GearsServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int status;

	private final String code;

	public GearsServiceException(int status, String code, String message) {
		super(message);
		this.status = status;
		this.code = code;
	}

	public GearsServiceException(String message) {
		this(0, "undefined", message);
	}

	public GearsServiceException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
		this.status = 0;
		this.code = "undefined";
	}

	public String getCode() {
		return code;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return "gears service error " + status + " " + code + ": " + getMessage();
	}

}
