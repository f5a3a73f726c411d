package de.obvara.security.device.pronext.client;

import de.obvara.security.app.common.ObservationPublisher;
import de.obvara.security.device.pronext.client.dto.TokenAugmentationRequest;
import de.obvara.tools.message.IMessageBundle;

import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;

import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A web client for the IDP token retrieval service. It is a RESTful access to authenticating IDP as published in the
 * API service documentation.
 */
public class IdpClient extends CommonRemoteClient {
	/** The default base URL used for communication with the IDP server. */
	public static final String DEFAULT_IDP_URL = "https://login.signing-service.example/auth/realms/RemoteSignature";

	private static final String PATH_AUGMENT = "/api/id-token/sad";

	private static final String PATH_REFRESH = "/api/id-token/refresh";

	private static final String PATH_HEALTH_CHECK = "/metrics/healthcheck";

	private static final Logger Log = LoggerFactory.getLogger(IdpClient.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public IdpClient() {
		this(DEFAULT_IDP_URL);
	}

	/**
	 * The augment, refresh and health check paths are all appended to this base URI.
	 */
	public IdpClient(String uri) {
		super(uri);
	}

	/**
	 * Augment the access token with an SAD, generated for given request data.
	 * 
	 * @param augmentationRequest
	 *            The request to create an augmented token.
	 * @param observationPublisher
	 *            The publisher for tracking observation.
	 * @return The augmented token.
	 * @throws IOException
	 *             In case communication to the IDP authentication service fails for any reason.
	 */
	public byte[] augmentToken(TokenAugmentationRequest augmentationRequest, ObservationPublisher observationPublisher)
			throws IOException {
		WebTarget idpTarget = baseTarget().path(PATH_AUGMENT);
		IdpClient.Log.debug("Augmenting token via {}", idpTarget.getUri());
		try {
			observationPublisher.publish(ObservationPublisher.START, ObservationPublisher.STATEGROUP_SIGN,
					"augmentIdpToken");
			// The request DTO is serialized as JSON. The reply is an opaque SAD token read as raw
			// bytes.
			Response rsResponse = idpTarget.request()
					.post(Entity.entity(augmentationRequest, MediaType.APPLICATION_JSON));

			// Any non-2xx status fails the augmentation, with the status code and reason phrase in
			// the message.
			if (!rsResponse.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
				String message = Msg.getString("IdpClient.error.augment", rsResponse.getStatus(),
						rsResponse.getStatusInfo().getReasonPhrase());
				rsResponse.close();
				observationPublisher.publish(ObservationPublisher.FAIL, ObservationPublisher.STATEGROUP_SIGN,
						"augmentIdpToken");
				throw new IOException(message);
			}

			IdpClient.Log.debug("Augmentation successful, reading SAD token...");
			byte[] sad = rsResponse.readEntity(byte[].class);
			IdpClient.Log.debug("SAD token read.");
			observationPublisher.publish(ObservationPublisher.OK, ObservationPublisher.STATEGROUP_SIGN,
					"augmentIdpToken");

			return sad;
		} catch (RuntimeException re) {
			observationPublisher.publish(ObservationPublisher.FAIL, ObservationPublisher.STATEGROUP_SIGN,
					"augmentIdpToken");
			throw new IOException(Msg.getString("IdpClient.error.connection"), re);
		}
	}

	/**
	 * Create a client that may be used to perform authentication at endpoints below this client's URL.
	 * 
	 * @param clientTlsContext
	 *            The TLS context to use for authenticating the caller.
	 * @return The created IDP authentication client.
	 */
	public IdpAuthenticationClient createAuthenticationClient(SSLContext clientTlsContext) {
		// The new client shares this client's base URI and hostname verifier but uses the given
		// TLS context instead of this client's. The caller's certificate and trust setup therefore
		// apply only to authentication calls.
		IdpAuthenticationClient tlsClient = new IdpAuthenticationClient(getBaseUri());
		tlsClient.setHostnameVerifier(getHostnameVerifier());
		tlsClient.setSslContext(clientTlsContext);

		return tlsClient;

	}

	/**
	 * Checks that the IDP answers its health check endpoint with a 2xx status and throws
	 * IOException otherwise or on connection errors. Unlike the token calls it publishes no
	 * observations and logs only at trace level, so frequent polling stays quiet.
	 */
	public void healthCheck() throws IOException {
		WebTarget idpTarget = baseTarget().path(PATH_HEALTH_CHECK);
		IdpClient.Log.trace("IDP Health check via {}", idpTarget.getUri());
		try (Response rsResponse = idpTarget.request().get()) {

			if (!rsResponse.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
				throw new IOException(Msg.getString("IdpClient.error.healthcheck", rsResponse.getStatus(),
						rsResponse.getStatusInfo().getReasonPhrase()));
			}
			IdpClient.Log.trace("IDP health check successful");

		} catch (RuntimeException re) {
			throw new IOException(Msg.getString("IdpClient.error.connection"), re);
		}
	}

	/**
	 * Refresh an existing IDP token.
	 * 
	 * @param idpToken
	 *            The IDP token to refresh.
	 * @param observationPublisher
	 *            The publisher for tracking observation.
	 * @return The refreshed IDP token.
	 * @throws IOException
	 *             In case communication to the IDP authentication service fails for any reason.
	 */
	public byte[] refreshToken(byte[] idpToken, ObservationPublisher observationPublisher) throws IOException {
		WebTarget idpTarget = baseTarget().path(PATH_REFRESH);
		IdpClient.Log.debug("Refreshing token via {}", idpTarget.getUri());
		try {
			observationPublisher.publish(ObservationPublisher.START, ObservationPublisher.STATEGROUP_AUTHENTICATE,
					"refreshToken");
			// The current token is posted unchanged as raw octet-stream bytes. The response body
			// is returned as the new token.
			Response rsResponse = idpTarget.request()
					.post(Entity.entity(idpToken, MediaType.APPLICATION_OCTET_STREAM));

			if (!rsResponse.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
				String message = Msg.getString("IdpClient.error.refresh", rsResponse.getStatus(),
						rsResponse.getStatusInfo().getReasonPhrase());
				rsResponse.close();
				observationPublisher.publish(ObservationPublisher.FAIL, ObservationPublisher.STATEGROUP_AUTHENTICATE,
						"refreshToken");
				throw new IOException(message);
			}

			IdpClient.Log.debug("Refresh successful, reading refreshed token...");
			byte[] newIdpToken = rsResponse.readEntity(byte[].class);
			IdpClient.Log.debug("Refreshed token read.");

			observationPublisher.publish(ObservationPublisher.OK, ObservationPublisher.STATEGROUP_AUTHENTICATE,
					"refreshToken");
			return newIdpToken;
		} catch (RuntimeException re) {
			observationPublisher.publish(ObservationPublisher.FAIL, ObservationPublisher.STATEGROUP_AUTHENTICATE,
					"refreshToken");
			// Unchecked client runtime errors are reported as FAIL in the authenticate group and
			// wrapped as IOException.
			throw new IOException(Msg.getString("IdpClient.error.connection"), re);
		}
	}

}
