/*
 * Stand-in for the sign-me API v2 client library (de.bdr.signme.api.v2, outside, not available):
 * only the members the sign-me device and activities call, backed by an in-process fake
 * sign-me service (see de.bdr.signme.api.v2.SignMeApiV2Ext).
 */
package de.bdr.signme.api.v2.gen;

/**
 * A sign-me call failed; the fault information tells why.
 */
public class SignMeException extends Exception {

	private final ErrorInfo faultInfo;

	public SignMeException(String message) {
		this(message, null);
	}

	public SignMeException(String message, ErrorInfo faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	/**
	 * A failure with the fault id and message.
	 */
	public static SignMeException fault(String errorId, String message) {
		ErrorInfo info = new ErrorInfo();
		info.setErrorId(errorId);
		info.setErrorMessage(message);
		return new SignMeException(errorId + ": " + message, info);
	}

	public ErrorInfo getFaultInfo() {
		return faultInfo;
	}
}
