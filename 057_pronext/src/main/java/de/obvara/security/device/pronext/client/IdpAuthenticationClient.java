package de.obvara.security.device.pronext.client;

import de.obvara.security.app.common.ObservationPublisher;
import de.obvara.tools.message.IMessageBundle;

import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A web client for the IDP authentication service. It is available at different endpoints for token based and mTLS
 * based authentication.
 */
public class IdpAuthenticationClient extends CommonRemoteClient {
	/** The endpoint for mTLS authentication. */
	private static final String PATH_AUTHENTICATE_TLS = "/api/auth/tls";

	/** The endpoint for bearer token authentication. */
	private static final String PATH_AUTHENTICATE_TOKEN = "/api/auth/jwt";

	private static final Logger Log = LoggerFactory.getLogger(IdpAuthenticationClient.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public IdpAuthenticationClient(String uri) {
		super(uri);
	}

	/**
	 * Starts the mTLS authentication workflow to the endpoint
	 * {@value de.obvara.security.device.pronext.client.IdpAuthenticationClient#PATH_AUTHENTICATE_TLS} and returns the
	 * access token after authentication.
	 * <p>
	 * The SSL context used for inner communication must be set accordingly.
	 * </p>
	 * 
	 * @param observationPublisher
	 *            The publisher for tracking observation.
	 * @return The access token after successful authentication.
	 * @throws IOException
	 *             In case communication to the IDP authentication service fails for any reason.
	 */
	public byte[] authenticateMtls(ObservationPublisher observationPublisher) throws IOException {
		// No credentials are sent with this request. The caller is identified only by the client
		// certificate that this client's SSL context offers during the TLS handshake.
		WebTarget webTarget = baseTarget().path(PATH_AUTHENTICATE_TLS);
		Invocation.Builder authenticateInvocationBuilder = webTarget.request();

		IdpAuthenticationClient.Log.debug("Sending authentication request to {} using mTLS...", webTarget.getUri());

		try {
			// START is published before the request so every attempt is observed. OK follows only
			// once the token body has been read.
			observationPublisher.publish(ObservationPublisher.START, ObservationPublisher.STATEGROUP_AUTHENTICATE,
					"authenticateMtls");
			Response authenticationResponse = authenticateInvocationBuilder.get();

			// Any status outside the 2xx family, including redirects, counts as a failed
			// authentication. The status code and reason phrase go into the message.
			if (!authenticationResponse.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
				IdpAuthenticationClient.Log.debug("Authentication failed.");
				IOException authenticationException = new IOException(Msg.getString("IdpAuthenticationClient.error.authentication",
						authenticationResponse.getStatus(), authenticationResponse.getStatusInfo().getReasonPhrase()));
				authenticationResponse.close();
				observationPublisher.publish(ObservationPublisher.FAIL, ObservationPublisher.STATEGROUP_AUTHENTICATE,
						"authenticateMtls");
				throw authenticationException;
			}

			IdpAuthenticationClient.Log.debug("Authentication successful, reading access token...");
			// The whole response body is returned unparsed as the access token bytes.
			byte[] accessToken = authenticationResponse.readEntity(byte[].class);
			IdpAuthenticationClient.Log.debug("Access token read.");

			observationPublisher.publish(ObservationPublisher.OK, ObservationPublisher.STATEGROUP_AUTHENTICATE,
					"authenticateMtls");
			return accessToken;
		} catch (RuntimeException re) {
			// Processing errors from the JAX-RS client runtime are unchecked. They are reported as
			// FAIL and converted to IOException so callers handle one checked type.
			observationPublisher.publish(ObservationPublisher.FAIL, ObservationPublisher.STATEGROUP_AUTHENTICATE,
					"authenticateMtls");
			throw new IOException(Msg.getString("IdpAuthenticationClient.error.connection"), re);
		}
	}

	/**
	 * Starts the Bearer Token authentication workflow to the endpoint
	 * {@value de.obvara.security.device.pronext.client.IdpAuthenticationClient#PATH_AUTHENTICATE_TOKEN} and returns
	 * the access token after authentication.
	 * <p>
	 * The SSL context used for inner communication must be set accordingly.
	 * </p>
	 * 
	 * @param authenticationToken
	 *            The authentication token for the user to authenticate.
	 * @param observationPublisher
	 *            The publisher for tracking observation.
	 * @return The access token after successful authentication.
	 * @throws IOException
	 *             In case communication to the IDP authentication service fails for any reason.
	 */
	public byte[] authenticateToken(String authenticationToken, ObservationPublisher observationPublisher)
			throws IOException {
		IdpAuthenticationClient.Log.debug("Creating web target...");
		WebTarget webTarget = baseTarget().path(PATH_AUTHENTICATE_TOKEN);
		IdpAuthenticationClient.Log.debug("Web target created. Building request object...");

		// The token travels only in the Authorization header, so the URI logged below carries no
		// credential. Octet-stream is requested because the token is read back as raw bytes.
		Invocation.Builder authenticateInvocationBuilder = webTarget.request()
				.header(HttpHeaders.AUTHORIZATION, "Bearer " + authenticationToken)
				.accept(MediaType.APPLICATION_OCTET_STREAM_TYPE);
		IdpAuthenticationClient.Log.debug("Request object built. Sending authentication request to {} using token...",
				webTarget.getUri());

		try {
			observationPublisher.publish(ObservationPublisher.START, ObservationPublisher.STATEGROUP_AUTHENTICATE,
					"authenticateToken");

			Response authenticationResponse = authenticateInvocationBuilder.get();
			// Same rule as for mTLS: any non-2xx status fails, and its status code and reason
			// phrase go into the message.
			if (!authenticationResponse.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
				IdpAuthenticationClient.Log.debug("Authentication failed.");
				IOException authenticationException = new IOException(Msg.getString("IdpAuthenticationClient.error.authentication",
						authenticationResponse.getStatus(), authenticationResponse.getStatusInfo().getReasonPhrase()));
				authenticationResponse.close();
				observationPublisher.publish(ObservationPublisher.FAIL, ObservationPublisher.STATEGROUP_AUTHENTICATE,
						"authenticateToken");
				throw authenticationException;
			}

			IdpAuthenticationClient.Log.debug("Authentication successful, reading access token...");
			byte[] accessToken = authenticationResponse.readEntity(byte[].class);
			IdpAuthenticationClient.Log.debug("Access token read.");

			observationPublisher.publish(ObservationPublisher.OK, ObservationPublisher.STATEGROUP_AUTHENTICATE,
					"authenticateToken");
			return accessToken;
		} catch (RuntimeException re) {
			// Unchecked client runtime errors are reported as FAIL and wrapped so the caller sees
			// only IOException.
			observationPublisher.publish(ObservationPublisher.FAIL, ObservationPublisher.STATEGROUP_AUTHENTICATE,
					"authenticateToken");
			throw new IOException(Msg.getString("IdpAuthenticationClient.error.connection"), re);
		}
	}

}
