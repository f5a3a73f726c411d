/*
 * Deprecated subclass of UserPasswordAuthenticator that adds no behaviour. Each of its three
 * constructors passes its arguments unchanged to the matching superclass constructor.
 */
package de.obvara.security.device.gears.device.auth;

import de.obvara.cloudsuite.gears.core.client.auth.UserPasswordAuthenticator;
import de.obvara.tools.crypto.Secret;

/**
 * @deprecated Use {@link UserPasswordAuthenticator}
 */
@Deprecated
public class StaticCredentialAuthenticator extends UserPasswordAuthenticator {

	public StaticCredentialAuthenticator() {
		super();
	}

	public StaticCredentialAuthenticator(String user, Secret password) {
		super(user, password);
	}

	/**
	 * This overload takes the password as a plain String instead of a Secret.
	 */
	public StaticCredentialAuthenticator(String user, String password) {
		super(user, password);
	}

}
