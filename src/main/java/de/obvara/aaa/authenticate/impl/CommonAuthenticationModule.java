package de.obvara.aaa.authenticate.impl;

import de.obvara.aaa.authenticate.api.IAuthenticationModule;

/**
 * The base of the authentication modules: an id, the spec of the credential the user is asked
 * for, how it is verified and how the principal is made, and whether a successful
 * authentication is kept in the subject (cached) for later calls.
 */
public abstract class CommonAuthenticationModule implements IAuthenticationModule {

	private String id;

	private Object credentialSpec;

	private ICredentialVerifier credentialVerifier;

	private IPrincipalFactory principalFactory;

	private boolean cached = true;

	protected CommonAuthenticationModule() {
		super();
		this.id = getClass().getSimpleName();
	}

	public Object getCredentialSpec() {
		return credentialSpec;
	}

	public ICredentialVerifier getCredentialVerifier() {
		return credentialVerifier;
	}

	@Override
	public String getId() {
		return id;
	}

	public IPrincipalFactory getPrincipalFactory() {
		return principalFactory;
	}

	public boolean isCached() {
		return cached;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public void setCredentialSpec(Object credentialSpec) {
		this.credentialSpec = credentialSpec;
	}

	public void setCredentialVerifier(ICredentialVerifier credentialVerifier) {
		this.credentialVerifier = credentialVerifier;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPrincipalFactory(IPrincipalFactory principalFactory) {
		this.principalFactory = principalFactory;
	}

}
