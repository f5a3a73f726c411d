package de.obvara.security.device;

/**
 * An object acting on behalf of a principal (an identity on a device).
 */
public interface IPrincipalSupport {

	/**
	 * The principal this object acts for, may be null.
	 */
	IPrincipal getPrincipal();
}
