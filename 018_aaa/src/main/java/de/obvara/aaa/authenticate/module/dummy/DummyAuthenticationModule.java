/*
 * Holds an optional passcode and hands each new context a reference to itself, so contexts read
 * the current passcode on every attempt.
 */
package de.obvara.aaa.authenticate.module.dummy;

import de.obvara.aaa.authenticate.api.IAuthenticationContext;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationModule;
import de.obvara.aaa.authenticate.impl.PasswordCredentialSpec;

import javax.security.auth.Subject;

public class DummyAuthenticationModule extends CommonAuthenticationModule {

	/**
	 * When null, contexts skip the credential request and succeed immediately.
	 */
	private String passcode;

	public DummyAuthenticationModule() {
		super();
		// The base context passes this spec into the RequestCredential it sends out.
		setCredentialSpec(new PasswordCredentialSpec());
	}
	
	@Override
	public IAuthenticationContext createContext(Subject subject) {
		return new DummyAuthenticationContext(this, subject);
	}

	public String getPasscode() {
		return passcode;
	}

	public void setPasscode(String passcode) {
		this.passcode = passcode;
	}
}
