/*
 * Stand-in for the sign-me API v2 client library (de.bdr.signme.api.v2, outside, not available):
 * only the members the sign-me device and activities call, backed by an in-process fake
 * sign-me service (see de.bdr.signme.api.v2.SignMeApiV2Ext).
 */
package de.bdr.signme.api.v2.gen;

/**
 * A started portal registration: its id and the page the user registers on.
 */
public class RegistrationProcess {

	private String registrationProcessId;

	private String registrationProcessURL;

	public String getRegistrationProcessId() {
		return registrationProcessId;
	}

	public void setRegistrationProcessId(String registrationProcessId) {
		this.registrationProcessId = registrationProcessId;
	}

	public String getRegistrationProcessURL() {
		return registrationProcessURL;
	}

	public void setRegistrationProcessURL(String registrationProcessURL) {
		this.registrationProcessURL = registrationProcessURL;
	}
}
