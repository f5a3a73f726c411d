/*
 * Stand-in for the sign-me API v2 client library (de.bdr.signme.api.v2, outside, not available):
 * only the members the sign-me device and activities call, backed by an in-process fake
 * sign-me service (see de.bdr.signme.api.v2.SignMeApiV2Ext).
 */
package de.bdr.signme.api.v2.gen;

/**
 * A started identity verification: its id and the page the user verifies on.
 */
public class IdentityVerificationProcess {

	private String identityVerificationProcessId;

	private String identityVerificationProcessURL;

	public String getIdentityVerificationProcessId() {
		return identityVerificationProcessId;
	}

	public void setIdentityVerificationProcessId(String identityVerificationProcessId) {
		this.identityVerificationProcessId = identityVerificationProcessId;
	}

	public String getIdentityVerificationProcessURL() {
		return identityVerificationProcessURL;
	}

	public void setIdentityVerificationProcessURL(String identityVerificationProcessURL) {
		this.identityVerificationProcessURL = identityVerificationProcessURL;
	}
}
