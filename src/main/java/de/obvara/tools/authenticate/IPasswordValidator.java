package de.obvara.tools.authenticate;

import de.obvara.tools.crypto.Secret;

/**
 * Tells whether a password is the right one, for example by opening a key store with it.
 */
public interface IPasswordValidator {

	public boolean isValid(Secret password);

}
