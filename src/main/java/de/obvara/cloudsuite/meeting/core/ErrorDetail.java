package de.obvara.cloudsuite.meeting.core;

/**
 * Code and text of the error that a {@link MessageError} reports.
 */
public class ErrorDetail {

	private String code;

	private String message;

	public ErrorDetail() {
	}

	public ErrorDetail(String code, String message) {
		this.code = code;
		this.message = message;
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

}
