package de.obvara.security.device;

/**
 * A memberless query type that IDevice.listPrincipals takes to select principals.
 */
public interface IPrincipalQuery {
}
