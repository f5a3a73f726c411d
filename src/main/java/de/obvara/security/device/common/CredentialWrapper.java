/*
 * Exposes a fixed set of read-only credential properties to script queries, each getter reading
 * straight from the wrapped credential. A script sees only these members and not the credential
 * itself.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.ICredential;

/**
 * The view of a credential that credential queries (script expressions) see as "credential".
 */
public class CredentialWrapper {

	public static CredentialWrapper create(ICredential credential) {
		return new CredentialWrapper(credential);
	}

	private final ICredential credential;

	protected CredentialWrapper(ICredential credential) {
		this.credential = credential;
	}

	/**
	 * Protected so subclasses can reach the full credential while scripts cannot.
	 */
	protected ICredential getCredential() {
		return credential;
	}

	public String getId() {
		return credential.getId();
	}

	public String getLabel() {
		return credential.getLabel();
	}

	public String getName() {
		return credential.getName();
	}

	public int getRetries() {
		return credential.getRetries();
	}

	public boolean isActive() {
		return credential.isActive();
	}

	public boolean isChangeable() {
		return credential.isChangeable();
	}

	public boolean isResettable() {
		return credential.isResettable();
	}

	public boolean isVerifiable() {
		return credential.isVerifiable();
	}

	@Override
	public String toString() {
		return "credential " + getId();
	}
}
