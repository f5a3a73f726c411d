/*
 * Selects the one credential whose ID equals a given string, compared exactly and case-sensitively
 * with String.equals. toString puts the ID into the localized label, so the chosen ID shows in it.
 */
package de.obvara.security.device.csc.auth;

import de.obvara.security.device.csc.client.Credential;
import de.obvara.security.device.csc.client.CredentialSelector;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

public class CredentialId implements CredentialSelector {

	private static final IMessageBundle MESSAGES = MessageTools.getMessageBundle(CredentialId.class);

	private String value;

	public CredentialId(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean matches(Credential credential) {
		return value.equals(credential.id());
	}

	@Override
	public String toString() {
		return MESSAGES.getString("CredentialId.label", value);
	}

}
