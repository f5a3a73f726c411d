package de.obvara.aaa.authenticate.impl;

import de.obvara.aaa.authenticate.api.AuthenticationException;
import de.obvara.aaa.authenticate.api.ICredential;

/**
 * Checks the credential presented in an authentication.
 */
public interface ICredentialVerifier {

	public void verify(CommonAuthenticationState state, ICredential credential) throws AuthenticationException;

}
