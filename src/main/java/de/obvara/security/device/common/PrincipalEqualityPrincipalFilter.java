/*
 * Filters principals down to one given principal by equals.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;

/**
 * Accepts exactly the given principal (by equality).
 */
public class PrincipalEqualityPrincipalFilter implements IPrincipalFilter {

	private final IPrincipal principal;

	public PrincipalEqualityPrincipalFilter(IPrincipal principal) {
		this.principal = principal;
	}

	@Override
	public boolean accept(IPrincipal candidate) {
		// A null principal makes the filter reject every candidate.
		return principal != null && principal.equals(candidate);
	}
}
