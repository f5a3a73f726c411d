package de.obvara.aaa.authenticate.api;

import javax.security.auth.Subject;

/**
 * A way to authenticate (password, card, remote...).
 */
public interface IAuthenticationModule {

	/**
	 * A context that authenticates <code>subject</code> (null: a new subject) with this module.
	 */
	public IAuthenticationContext createContext(Subject subject);

	public String getId();

}
