/*
 * A mutable holder for an optional user name and a password kept as a char array.
 */
package de.obvara.aaa.authenticate.impl;

import de.obvara.aaa.authenticate.api.ICredential;

/**
 * A password (and optionally the user it belongs to).
 */
public class PasswordCredential implements ICredential {

	private String user;

	/**
	 * The array is stored and returned as passed, not copied, so clearing it through any reference
	 * also clears it here.
	 */
	private char[] password;

	public PasswordCredential() {
		super();
	}

	public PasswordCredential(String user, char[] password) {
		super();
		this.user = user;
		this.password = password;
	}

	public char[] getPassword() {
		return password;
	}

	public String getUser() {
		return user;
	}

	public void setPassword(char[] password) {
		this.password = password;
	}

	public void setUser(String user) {
		this.user = user;
	}

}
