/*
 * Contract for one authentication attempt: authenticate answers an HTTP request with a Response or
 * throws AuthenticationException, deauthenticate ends the attempt, and the Subject and IArgs are
 * exposed.
 */
package de.obvara.cloudsuite.gears.demo.auth;

import de.obvara.tools.functor.IArgs;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import javax.security.auth.Subject;

public interface IAuthContext {
	/**
	 * End an authentication task.
	 */
	public void deauthenticate();

	public Response authenticate(HttpServletRequest servletRequest)
			throws AuthenticationException;

	public IArgs getArgs();

	public Subject getSubject();
}
