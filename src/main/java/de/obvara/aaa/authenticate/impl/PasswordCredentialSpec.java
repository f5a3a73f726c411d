package de.obvara.aaa.authenticate.impl;

/**
 * Describes a request for a {@link PasswordCredential}: whether a user name is asked for too, and
 * the label shown.
 */
public class PasswordCredentialSpec {

	private boolean userRequired;

	private String label;

	public String getLabel() {
		return label;
	}

	public String getType() {
		return "password";
	}

	public boolean isUserRequired() {
		return userRequired;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setUserRequired(boolean userRequired) {
		this.userRequired = userRequired;
	}

}
