/*
 * Stand-in for the sign-me API v2 client library (de.bdr.signme.api.v2, outside, not available):
 * only the members the sign-me device and activities call, backed by an in-process fake
 * sign-me service (see SignMeApiV2Ext).
 */
package de.bdr.signme.api.v2;

/**
 * The login of a partner application: role, user and password.
 */
public class Credentials {

	private final String password;

	private final String role;

	private final String user;

	Credentials(String role, String user, String password) {
		this.role = role;
		this.user = user;
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public String getRole() {
		return role;
	}

	public String getUser() {
		return user;
	}
}
