/*
 * Stand-in for the sign-me API v2 client library (de.bdr.signme.api.v2, outside, not available):
 * only the members the sign-me device and activities call, backed by an in-process fake
 * sign-me service (see de.bdr.signme.api.v2.SignMeApiV2Ext).
 */
package de.bdr.signme.api.v2.gen;

/**
 * The fault information of a sign-me error.
 */
public class ErrorInfo {

	private String errorId;

	private String errorMessage;

	public String getErrorId() {
		return errorId;
	}

	public void setErrorId(String errorId) {
		this.errorId = errorId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
