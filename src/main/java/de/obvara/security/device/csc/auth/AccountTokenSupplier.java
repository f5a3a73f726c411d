package de.obvara.security.device.csc.auth;

/**
 * Supplies the CSC "account_token" sent with the service authorization (identifies the user's
 * account at the signature service); may return null for none.
 */
@FunctionalInterface
public interface AccountTokenSupplier {

	String getAccountToken();
}
