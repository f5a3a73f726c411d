/*
 * A principal query whose accept method decides, principal by principal, whether each one is
 * included.
 */
package de.obvara.security.device;

public interface IPrincipalFilter extends IPrincipalQuery {

	public boolean accept(IPrincipal principal);
	
}
