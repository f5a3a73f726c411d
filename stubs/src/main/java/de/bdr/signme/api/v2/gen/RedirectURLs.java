/*
 * Stand-in for the sign-me API v2 client library (de.bdr.signme.api.v2, outside, not available):
 * only the members the sign-me device and activities call, backed by an in-process fake
 * sign-me service (see de.bdr.signme.api.v2.SignMeApiV2Ext).
 */
package de.bdr.signme.api.v2.gen;

/**
 * Where the browser returns to after a sign-me page, per outcome.
 */
public class RedirectURLs {

	private String redirectURLOnOk;

	private String redirectURLOnFail;

	private String redirectURLOnCancel;

	public String getRedirectURLOnOk() {
		return redirectURLOnOk;
	}

	public void setRedirectURLOnOk(String redirectURLOnOk) {
		this.redirectURLOnOk = redirectURLOnOk;
	}

	public String getRedirectURLOnFail() {
		return redirectURLOnFail;
	}

	public void setRedirectURLOnFail(String redirectURLOnFail) {
		this.redirectURLOnFail = redirectURLOnFail;
	}

	public String getRedirectURLOnCancel() {
		return redirectURLOnCancel;
	}

	public void setRedirectURLOnCancel(String redirectURLOnCancel) {
		this.redirectURLOnCancel = redirectURLOnCancel;
	}
}
