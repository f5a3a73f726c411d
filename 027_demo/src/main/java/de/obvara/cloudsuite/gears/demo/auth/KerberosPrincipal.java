/*
 * Principal for a Kerberos-authenticated user that carries the client name and the delegated GSS
 * credential, which may be null. It reports no claims and returns an immutable empty map.
 */
package de.obvara.cloudsuite.gears.demo.auth;

import java.util.Collections;
import java.util.Map;

import org.ietf.jgss.GSSCredential;

public class KerberosPrincipal extends DemoPrincipal {

	private GSSCredential delegCred;

	public KerberosPrincipal(String name, GSSCredential delegCred) {
		super(name);
		this.delegCred = delegCred;
	}

	@Override
	public Map<String, Object> getClaims() {
		return Collections.emptyMap();
	}

	public GSSCredential getDelegCred() {
		return delegCred;
	}
}
