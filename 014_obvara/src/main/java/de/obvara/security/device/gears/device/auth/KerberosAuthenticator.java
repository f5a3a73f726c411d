package de.obvara.security.device.gears.device.auth;

/**
 * An authenticator that does Kerberos.
 *
 * @deprecated Use {@link de.obvara.cloudsuite.gears.core.client.auth.KerberosAuthenticator} instead
 */
@Deprecated
public class KerberosAuthenticator extends de.obvara.cloudsuite.gears.core.client.auth.KerberosAuthenticator {

}
