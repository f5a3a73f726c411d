package de.obvara.security.crl;

/**
 * Where a CRL is downloaded from; the type ("HTTP", "LDAP") selects the {@link IRemoteAccessor}.
 */
public interface IRemoteAccessInfo {

	public String getType();
}
