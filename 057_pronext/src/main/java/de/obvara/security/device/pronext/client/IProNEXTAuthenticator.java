package de.obvara.security.device.pronext.client;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.ObservationPublisher;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;

/**
 * An interface to encapsulate the different possible authentication methods that may be available for RESTful remote
 * ProNEXT clients to authenticate against an IDP.
 */
public interface IProNEXTAuthenticator {

	/**
	 * Authenticate the user from given authentication data to an IDP and return an access token.
	 * 
	 * @param authenticationData
	 *            The authentication data, such as credentials, one-time-tokens, or nothing (in case of mTLS).
	 * @param observationPublisher
	 *            The observation publisher for interaction observation reporting.
	 * @return Access token after successful authentication.
	 * @throws SecurityApplicationException
	 *             If authenticating IDP operation fails.
	 * @throws IOException
	 *             If communication to IDP fails.
	 */
	byte[] authenticate(IArgs authenticationData, ObservationPublisher observationPublisher)
			throws SecurityApplicationException, IOException;

	/**
	 * @return {@code true} if this authenticator can currently be used.
	 */
	boolean isAvailable();

}
