package de.obvara.aaa.authenticate.impl;

import java.security.Principal;

/**
 * Creates the principal of a successful authentication.
 */
public interface IPrincipalFactory {

	public Principal createPrincipal(CommonAuthenticationState state) throws Exception;

}
