/*
 * A memberless query type that IDevice.listCredentials takes to select credentials.
 */
package de.obvara.security.device;

public interface ICredentialQuery {
}
