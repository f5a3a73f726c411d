/*
 * Error message carrying an ErrorDetail; toString shows its code, or "?" when none is set.
 */
package de.obvara.cloudsuite.meeting.core;

public class MessageError extends AbstractMessage {

	private ErrorDetail error;

	public MessageError() {
		super();
	}

	public ErrorDetail getError() {
		return error;
	}

	public String getType() {
		return "error";
	}

	public void setError(ErrorDetail error) {
		this.error = error;
	}

	@Override
	public String toString() {
		return "error " + (error == null ? "?" : error.getCode());
	}
}
