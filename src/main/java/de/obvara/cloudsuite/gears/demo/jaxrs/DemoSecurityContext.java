/*
 * Wraps an authenticated DemoPrincipal for JAX-RS, together with the scheme name and whether the
 * request came over a secure channel, all fixed at construction.
 */
package de.obvara.cloudsuite.gears.demo.jaxrs;

import de.obvara.cloudsuite.gears.demo.auth.DemoPrincipal;

import jakarta.ws.rs.core.SecurityContext;

import java.security.Principal;

/**
 * The security context of an authenticated demo request: its principal; the demo knows no roles.
 */
public class DemoSecurityContext implements SecurityContext {

	private final DemoPrincipal principal;

	private final String authenticationScheme;

	private final boolean secure;

	public DemoSecurityContext(DemoPrincipal principal, String authenticationScheme, boolean secure) {
		this.principal = principal;
		this.authenticationScheme = authenticationScheme;
		this.secure = secure;
	}

	@Override
	public String getAuthenticationScheme() {
		return authenticationScheme;
	}

	@Override
	public Principal getUserPrincipal() {
		return principal;
	}

	@Override
	public boolean isSecure() {
		return secure;
	}

	@Override
	public boolean isUserInRole(String role) {
		// The demo assigns no roles, so every role check is false.
		return false;
	}

}
