/*
 * A credential selector that accepts every credential it is given, so selecting with it places no
 * restriction on the choice. Its string form is the localized label taken from this class's
 * message bundle.
 */
package de.obvara.security.device.csc.auth;

import de.obvara.security.device.csc.client.Credential;
import de.obvara.security.device.csc.client.CredentialSelector;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Credential selector implementation that matches any {@link Credential}.
 */
public class AnyCredentialSelector implements CredentialSelector {

	private static final IMessageBundle MESSAGES = MessageTools.getMessageBundle(AnyCredentialSelector.class);

	@Override
	public boolean matches(Credential credential) {
		return true;
	}

	@Override
	public String toString() {
		return MESSAGES.getString("AnyCredentialSelector.label");
	}

}
