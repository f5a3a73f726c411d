package de.obvara.tools.jaxrs.exception;

/**
 * The error detail of a {@link ResponseError}: a code and a message.
 */
public class DtoError {

	private String code;

	private String message;

	public DtoError() {
		super();
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return code + ": " + message; //$NON-NLS-1$
	}
}
