package de.obvara.tools.exception;

import de.obvara.tools.converter.ConverterRegistry;

/**
 * A transportable description of an error: code, message and a (HTTP) status.
 */
public class ErrorObject {

	/** The status of an error nobody knows more about. */
	static public final int STATUS_INTERNAL_ERROR = 500;

	/**
	 * The error object for <code>e</code>: made by the converter to {@link ErrorObject} registered
	 * for the exception, else by {@link CommonErrorObjectFromThrowableConverter}.
	 */
	static public ErrorObject create(Throwable e) {
		try {
			ErrorObject result = ConverterRegistry.get().convert(e, ErrorObject.class);
			if (result != null) {
				return result;
			}
		} catch (Exception ex) {
			// no converter for this exception
		}
		return new CommonErrorObjectFromThrowableConverter().convert(e);
	}

	private String code;

	private String message;

	private int status;

	public ErrorObject(String code, String message, int status) {
		this.code = code;
		this.message = message;
		this.status = status;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return code + " (" + status + "): " + message;
	}

}
