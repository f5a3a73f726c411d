package de.obvara.cloudsuite.gears.demo.auth;

import java.security.Principal;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;

/**
 * A user authenticated to the demo: the name, the claims the authentication gave, and a random
 * bearer token the demo page presents with each call.
 */
public abstract class DemoPrincipal implements Principal {

	private static final SecureRandom RANDOM = new SecureRandom();

	private final String name;

	private final String token;

	protected DemoPrincipal(String name) {
		this.name = name;
		byte[] bytes = new byte[32];
		RANDOM.nextBytes(bytes);
		this.token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	public abstract Map<String, Object> getClaims();

	@Override
	public String getName() {
		return name;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + name;
	}

}
