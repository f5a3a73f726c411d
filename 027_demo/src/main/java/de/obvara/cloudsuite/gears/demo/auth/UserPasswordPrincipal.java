/*
 * A DemoPrincipal that also carries a password and always reports an empty claims map.
 */
package de.obvara.cloudsuite.gears.demo.auth;

import java.util.Collections;
import java.util.Map;

public class UserPasswordPrincipal extends DemoPrincipal {

	private final String password;

	public UserPasswordPrincipal(String name, String password) {
		super(name);
		this.password = password;
	}

	@Override
	public Map<String, Object> getClaims() {
		return Collections.EMPTY_MAP;
	}

	public String getPassword() {
		return password;
	}

}
