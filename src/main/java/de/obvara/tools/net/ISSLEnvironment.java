package de.obvara.tools.net;

import de.obvara.tools.servicelocator.ServiceImplementation;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

/**
 * Creates the {@link SSLContext} for outgoing TLS connections of the deployment.
 */
@ServiceImplementation(SSLEnvironment.class)
public interface ISSLEnvironment {

	public SSLContext createSslContext() throws GeneralSecurityException;

}
