package de.obvara.security.device.common;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IX509Principal;

/**
 * The view of a principal that principal queries (script expressions) see as "principal"; an
 * {@link IX509Principal} is seen through an {@link X509PrincipalWrapper}.
 */
public class PrincipalWrapper {

	public static PrincipalWrapper create(IPrincipal principal) {
		if (principal instanceof IX509Principal) {
			return new X509PrincipalWrapper(principal);
		}
		return new PrincipalWrapper(principal);
	}

	private final IPrincipal principal;

	protected PrincipalWrapper(IPrincipal principal) {
		this.principal = principal;
	}

	public String getId() {
		return principal.getId();
	}

	protected IPrincipal getPrincipal() {
		return principal;
	}

	@Override
	public String toString() {
		return "principal " + getId();
	}
}
