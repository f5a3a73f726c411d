/*
 * Adapts an X500Principal to PrincipalInfo through X500SimpleName, which answers attribute lookups
 * by name or OID and supplies the common name.
 */
package de.obvara.cloudsuite.gears.report.model.impl;

import de.obvara.cloudsuite.gears.report.model.api.PrincipalInfo;
import de.obvara.security.certificate.info.X500SimpleName;

import java.util.List;

import javax.security.auth.x500.X500Principal;

public class PrincipalInfoImpl implements PrincipalInfo {

	private X500SimpleName name;

	public PrincipalInfoImpl(X500Principal principal) {
		this.name = new X500SimpleName(principal);
	}

	@Override
	public String get(String nameOrOid) {
		List<String> list = getAll(nameOrOid);
		// Takes the first entry of getAll. For example, if getAll returns two OU values, only the
		// first is returned. An empty list gives null.
		if (list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	@Override
	public List<String> getAll(String nameOrOid) {
		return name.getAll(nameOrOid);
	}

	@Override
	public String getCn() {
		return name.getCommonName();
	}

	@Override
	public String toString() {
		return getCn();
	}
}
