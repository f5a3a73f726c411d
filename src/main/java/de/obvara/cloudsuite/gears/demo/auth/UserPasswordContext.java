/*
 * Checks HTTP basic credentials in two steps. basicAuthenticate answers 401 with a Basic challenge
 * until an Authorization header comes, then decodes it and checks user and password through JAAS.
 * On success it keeps the principal as pending and redirects to the callback path. authCallback
 * then installs the pending principal in the subject and returns its token. Calling authCallback
 * without a successful basicAuthenticate before it fails.
 */
package de.obvara.cloudsuite.gears.demo.auth;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.JaxrsTools;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.security.auth.Subject;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Authentication with user name and password (HTTP basic): the credentials are checked with the
 * JAAS login configuration {@value #LOGIN_CONFIGURATION} of the JVM; without one no login
 * succeeds.
 */
public class UserPasswordContext extends CommonAuthContext {

	public static final String LOGIN_CONFIGURATION = "de.obvara.cloudsuite.gears.demo";

	private static final String AUTH_SCHEME_BASIC = "Basic";

	/**
	 * Set only after a successful login and cleared by authCallback, so each successful login
	 * yields one token.
	 */
	private UserPasswordPrincipal pending;

	public UserPasswordContext(CommonAuthModule authModule, Subject subject, IArgs args) {
		super(authModule, subject, args);
	}

	@Override
	public String authCallback(HttpServletRequest servletRequest) throws AuthenticationException {
		// No pending principal means no login succeeded in this context, or its token was already
		// handed out.
		if (pending == null) {
			throw new AuthenticationFailed("authentication failed");
		}
		getSubject().getPrincipals().add(pending);
		String token = pending.getToken();
		// Cleared so that a second callback fails and does not install the principal again.
		pending = null;
		return token;
	}

	@Override
	protected Response basicAuthenticate(HttpServletRequest servletRequest) throws AuthenticationException {
		String authHeader = servletRequest.getHeader(HttpHeaders.AUTHORIZATION);
		// Case-insensitive check of the first six characters, so "basic abc" is accepted as well
		// as "Basic abc".
		if (authHeader == null || !authHeader.regionMatches(true, 0, AUTH_SCHEME_BASIC + " ", 0, 6)) {
			return Response.status(Response.Status.UNAUTHORIZED)
					.header(HttpHeaders.WWW_AUTHENTICATE, AUTH_SCHEME_BASIC + " realm=\"demo\"").build();
		}
		String decoded;
		try {
			// The rest after the scheme is trimmed and decoded as UTF-8; invalid Base64 throws
			// IllegalArgumentException, which is reported as a failed authentication.
			decoded = new String(Base64.getDecoder().decode(authHeader.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new AuthenticationFailed("authentication failed", e);
		}
		// Splits at the first colon only, so "alice:pa:ss" gives the user "alice" and the password
		// "pa:ss"; with no colon at all, the header is rejected.
		int index = decoded.indexOf(':');
		if (index < 0) {
			throw new AuthenticationFailed("authentication failed");
		}
		String user = decoded.substring(0, index);
		String password = decoded.substring(index + 1);
		// The login must pass before pending is set; if it throws, no principal is kept.
		login(user, password);
		pending = new UserPasswordPrincipal(user, password);
		// The callback URI is built from the request's context URI, so it follows the host and
		// context path the request came in on.
		URI uriCallback = JaxrsTools.getUriBuilderContext(servletRequest).path("/api/v1/authentication/callback").build();
		return Response.temporaryRedirect(uriCallback).build();
	}

	@Override
	protected void basicDeauthenticate() {
		// Removes every UserPasswordPrincipal from the subject and leaves principals of other
		// kinds.
		getSubject().getPrincipals().removeIf(principal -> principal instanceof UserPasswordPrincipal);
	}

	protected void login(String user, String password) throws AuthenticationFailed {
		try {
			// Answers the JAAS modules' callbacks with the decoded name and password.
			LoginContext loginContext = new LoginContext(LOGIN_CONFIGURATION, callbacks -> {
				for (javax.security.auth.callback.Callback callback : callbacks) {
					if (callback instanceof NameCallback) {
						((NameCallback) callback).setName(user);
					} else if (callback instanceof PasswordCallback) {
						((PasswordCallback) callback).setPassword(password.toCharArray());
					} else {
						// Any other callback aborts the login; the LoginException that follows is
						// reported as a failed authentication.
						throw new UnsupportedCallbackException(callback);
					}
				}
			});
			loginContext.login();
		} catch (LoginException | SecurityException e) {
			throw new AuthenticationFailed("authentication failed", e);
		}
	}

}
