package de.obvara.cloudsuite.gears.demo.auth;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.cxf.rs.security.jose.jwt.JwtClaims;
import org.apache.cxf.rs.security.jose.jwt.JwtToken;

/**
 * A user authenticated by an OpenID Connect provider: named by the ID token's
 * "preferred_username", else "name", else "sub"; the token's claims are the principal's claims.
 */
public class OpenIdConnectPrincipal extends DemoPrincipal {

	protected static String nameOf(JwtToken jwtToken) {
		JwtClaims claims = jwtToken.getClaims();
		for (String claim : new String[] { "preferred_username", "name", "sub" }) {
			Object value = claims.getClaim(claim);
			if (value != null) {
				return String.valueOf(value);
			}
		}
		return "unknown";
	}

	private final JwtToken jwtToken;

	private final String idToken;

	public OpenIdConnectPrincipal(JwtToken jwtToken, String idToken) {
		super(nameOf(jwtToken));
		this.jwtToken = jwtToken;
		this.idToken = idToken;
	}

	@Override
	public Map<String, Object> getClaims() {
		return new LinkedHashMap<>(jwtToken.getClaims().asMap());
	}

	/**
	 * The ID token as the provider issued it.
	 */
	public String getIdToken() {
		return idToken;
	}

	public JwtToken getJwtToken() {
		return jwtToken;
	}

}
