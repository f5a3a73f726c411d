/*
 * Principal named after the certificate's cn; it has no claims and returns a new, empty, mutable
 * map on each call.
 */
package de.obvara.cloudsuite.gears.demo.auth;

import java.util.HashMap;
import java.util.Map;

public class SmartcardPrincipal extends DemoPrincipal {

	public SmartcardPrincipal(String name) {
		super(name);
	}

	@Override
	public Map<String, Object> getClaims() {
		return new HashMap<>();
	}
}
