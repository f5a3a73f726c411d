package de.obvara.aaa.authenticate.api;

import javax.security.auth.Subject;

/**
 * An authentication: the subject that holds the authenticated principals and evidences.
 */
public interface IAuthentication {

	/**
	 * The subject; <code>null</code> before anything was authenticated.
	 */
	public Subject getSubject();

}
