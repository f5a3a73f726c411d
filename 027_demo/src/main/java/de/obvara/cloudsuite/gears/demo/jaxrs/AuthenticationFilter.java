/*
 * Rejects requests to resources marked @Authenticated unless their bearer token matches the token
 * of the principal held in the session's authentication backend. filter runs authenticate. That
 * method reads the Authorization header, extracts the token, takes the first DemoPrincipal of the
 * backend's subject, compares the tokens and loads the user by the principal's name. On success it
 * stores the user and principal as request properties and installs a DemoSecurityContext. Failures
 * abort the request instead of letting it reach the resource.
 */
package de.obvara.cloudsuite.gears.demo.jaxrs;

import static jakarta.ws.rs.core.HttpHeaders.AUTHORIZATION;
import static jakarta.ws.rs.core.HttpHeaders.WWW_AUTHENTICATE;
import static jakarta.ws.rs.core.Response.Status.FORBIDDEN;
import static jakarta.ws.rs.core.Response.Status.UNAUTHORIZED;

import de.obvara.cloudsuite.gears.demo.auth.AuthenticationException;
import de.obvara.cloudsuite.gears.demo.auth.AuthenticationFailed;
import de.obvara.cloudsuite.gears.demo.auth.DemoPrincipal;
import de.obvara.cloudsuite.gears.demo.model.AuthenticationBackend;
import de.obvara.cloudsuite.gears.demo.model.DemoUser;
import de.obvara.cloudsuite.gears.demo.model.DemoUserStore;
import de.obvara.tools.string.StringTools;

import jakarta.annotation.Priority;
import jakarta.ws.rs.Priorities;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;
import java.util.Locale;

import javax.security.auth.Subject;

import org.springframework.beans.factory.annotation.Autowired;

@Authenticated
@Provider
@Priority(Priorities.AUTHENTICATION)
public class AuthenticationFilter implements ContainerRequestFilter {

	/**
	 * Scheme name used to parse the header, as the WWW-Authenticate challenge and as the security
	 * context's scheme.
	 */
	public final static String BEARER = "Bearer";

	@Autowired
	private DemoUserStore userStore;

	@Autowired
	private AuthenticationBackend authenticationBackend;

	protected void authenticate(ContainerRequestContext requestContext)
			throws AuthenticationFailed {
		String authorization = requestContext.getHeaderString(AUTHORIZATION);
		String token = getBearerToken(authorization);
		if (token == null) {
			throw new AuthenticationFailed("authentication failed");
		}
		DemoPrincipal principal = getPrincipal();
		if (principal == null) {
			throw new AuthenticationFailed("authentication failed");
		}
		if (!token.equals(principal.getToken())) {
			throw new AuthenticationFailed("authentication failed");
		}
		DemoUser user = userStore.getUser(principal.getName());
		if (user == null) {
			throw new AuthenticationFailed("authentication failed");
		}
		// Resources behind this filter can read these properties, and they are set only after
		// every check has passed.
		requestContext.setProperty("user", user);
		requestContext.setProperty("principal", principal);
		DemoSecurityContext securityContext = new DemoSecurityContext(principal,
				BEARER, requestContext.getSecurityContext().isSecure());
		requestContext.setSecurityContext(securityContext);
	}

	@Override
	public void filter(ContainerRequestContext requestContext)
			throws IOException {
		// An AuthenticationException becomes 401 with a Bearer challenge; any other exception, for
		// example one from the user store, becomes 403.
		try {
			authenticate(requestContext);
		} catch (AuthenticationException e) {
			replyRequestAuthentication(requestContext, BEARER);
		} catch (Exception e) {
			replyDeny(requestContext);
		}
	}

	public AuthenticationBackend getAuthenticationBackend() {
		return authenticationBackend;
	}

	protected String getBearerToken(String authorization) {
		if (StringTools.isEmpty(authorization)) {
			return null;
		}
		// The prefix match ignores case and needs a trailing space. For 'Bearer abc ', cutting six
		// characters leaves ' abc ', which is trimmed to 'abc'. A bare 'Bearer' or 'Basic x' gives
		// null.
		if (!authorization.toLowerCase(Locale.ROOT)
				.startsWith(BEARER.toLowerCase(Locale.ROOT) + " ")) {
			return null;
		}
		return authorization.substring(BEARER.length()).trim();
	}

	/**
	 * Returns null when the session has no auth context or the context has no subject. Otherwise
	 * it returns the first DemoPrincipal among the subject's principals, or null if there is none.
	 */
	protected DemoPrincipal getPrincipal() {
		if (getAuthenticationBackend().getAuthContext() == null
				|| getAuthenticationBackend().getAuthContext()
						.getSubject() == null) {
			return null;
		}
		Subject subject = getAuthenticationBackend().getAuthContext()
				.getSubject();
		return subject.getPrincipals().stream()
				.filter(DemoPrincipal.class::isInstance).findFirst()
				.map(DemoPrincipal.class::cast).orElse(null);
	}

	protected void replyDeny(ContainerRequestContext requestContext) {
		Response response = Response.status(FORBIDDEN).build();
		requestContext.abortWith(response);
	}

	protected void replyRequestAuthentication(
			ContainerRequestContext requestContext,
			String authenticationMethod) {
		Response response = Response.status(UNAUTHORIZED)
				.header(WWW_AUTHENTICATE, authenticationMethod).build();
		requestContext.abortWith(response);
	}

}
