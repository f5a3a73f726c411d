/*
 * Stand-in for the sign-me API v2 client library (de.bdr.signme.api.v2, outside, not available):
 * only the members the sign-me device and activities call, backed by an in-process fake
 * sign-me service (see de.bdr.signme.api.v2.SignMeApiV2Ext).
 */
package de.bdr.signme.api.v2.gen;

import java.util.List;

/**
 * The answer to authorizing a process: whether a second step (signing the challenge in the authentication data) is needed.
 */
public class AccessTokenGrant {

	private boolean needsStep2;

	private List<Object> authenticationData;

	public boolean isNeedsStep2() {
		return needsStep2;
	}

	public void setNeedsStep2(boolean needsStep2) {
		this.needsStep2 = needsStep2;
	}

	public List<Object> getAuthenticationData() {
		return authenticationData;
	}

	public void setAuthenticationData(List<Object> authenticationData) {
		this.authenticationData = authenticationData;
	}
}
