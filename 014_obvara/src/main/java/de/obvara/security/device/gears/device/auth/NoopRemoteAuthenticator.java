package de.obvara.security.device.gears.device.auth;

/**
 * @deprecated Use {@link de.obvara.cloudsuite.gears.core.client.auth.NoopRemoteAuthenticator} instead
 */
@Deprecated
public class NoopRemoteAuthenticator extends de.obvara.cloudsuite.gears.core.client.auth.NoopRemoteAuthenticator {

}
