/*
 * Holds a user name and password, set by the constructor or read by configure from an element's
 * attributes.
 */
package de.obvara.tools.authenticate;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

/**
 * A user name and password. Configured from an element, it reads the attributes
 * <code>user</code> and <code>password</code>.
 */
public class UserPasswordCredential implements ICredential, IElementConfigurable {

	private char[] password;

	private String user;

	public UserPasswordCredential() {
	}

	public UserPasswordCredential(String user, char[] password) {
		this.user = user;
		this.password = password;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// A missing attribute keeps the current value, and the password is replaced only when its
		// attribute is present.
		user = element.attributeValue("user", user);
		String value = element.attributeValue("password", null);
		if (value != null) {
			password = value.toCharArray();
		}
	}

	/**
	 * This is the array held, not a copy, so changing it changes this credential.
	 */
	public char[] getPassword() {
		return password;
	}

	public String getUser() {
		return user;
	}

	@Override
	public String toString() {
		return "credential " + user;
	}
}
