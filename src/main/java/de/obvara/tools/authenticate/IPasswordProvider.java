package de.obvara.tools.authenticate;

import de.obvara.tools.crypto.Secret;

/**
 * Supplies a password (a PIN, a key password) when one is needed, for example by asking the user.
 * A provider that asks may also be an {@link de.obvara.tools.prompter.IPrompter}.
 */
public interface IPasswordProvider {

	/**
	 * The password, or null when none is known or the user gave none.
	 */
	public Secret getPassword();

}
