package de.obvara.cloudsuite.gears.demo.auth;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import javax.security.auth.Subject;

/**
 * The base of the authentications of the demo: {@link #authenticate(HttpServletRequest)} starts
 * it (usually a redirect to the identity provider), {@link #authCallback(HttpServletRequest)}
 * ends it when the user comes back, installs the principal in the subject and gives its token.
 */
public abstract class CommonAuthContext implements IAuthContext {

	private final CommonAuthModule authModule;

	private final IArgs args;

	private Subject subject;

	protected CommonAuthContext(CommonAuthModule authModule, Subject subject, IArgs args) {
		this.authModule = authModule;
		this.subject = subject;
		this.args = args == null ? Args.create() : args;
	}

	/**
	 * Ends the authentication with the request the user comes back with; the bearer token of the
	 * principal installed.
	 */
	public abstract String authCallback(HttpServletRequest servletRequest) throws AuthenticationException;

	@Override
	public Response authenticate(HttpServletRequest servletRequest) throws AuthenticationException {
		if (subject == null) {
			subject = new Subject();
		}
		return basicAuthenticate(servletRequest);
	}

	protected abstract Response basicAuthenticate(HttpServletRequest servletRequest) throws AuthenticationException;

	/**
	 * Removes what the authentication installed in the subject.
	 */
	protected void basicDeauthenticate() {
	}

	@Override
	public void deauthenticate() {
		if (subject != null) {
			basicDeauthenticate();
		}
	}

	@Override
	public IArgs getArgs() {
		return args;
	}

	public CommonAuthModule getAuthModule() {
		return authModule;
	}

	@Override
	public Subject getSubject() {
		return subject;
	}

}
