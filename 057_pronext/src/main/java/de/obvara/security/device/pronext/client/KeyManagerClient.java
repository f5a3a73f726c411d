package de.obvara.security.device.pronext.client;

import de.obvara.security.app.common.ObservationPublisher;
import de.obvara.security.device.pronext.client.dto.RemoteSignatureKeyJson;
import de.obvara.tools.message.IMessageBundle;

import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.Base64;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A web client for the KeyManager service. It may be used to list and examine available keys on a user's behalf.
 */
public class KeyManagerClient extends CommonRemoteClient {
	/** The default base URL for communication with the KeyManager service. */
	public static final String DEFAULT_KEY_MANAGER_URL = "https://eid.signing-service.example/KeyManager";

	private static final String APPLICATION_REMOTE_SIGNATURE = "RemoteSignature";

	private static final String PARAM_APPLICATION = "application";

	/** The endpoint to retrieve public certificates of all keys available for a user. */
	private static final String PATH_CERTIFICATES = "/api/resources/certificates";

	private static final String PATH_HEALTH_CHECK = "/metrics/healthcheck";

	private static final Logger Log = LoggerFactory.getLogger(KeyManagerClient.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public KeyManagerClient() {
		this(DEFAULT_KEY_MANAGER_URL);
	}

	public KeyManagerClient(String uri) {
		super(uri);
	}

	/**
	 * Checks that the KeyManager answers its health check with a 2xx status. No observations are
	 * published.
	 */
	public void healthCheck() throws IOException {
		WebTarget ssaTarget = baseTarget().path(PATH_HEALTH_CHECK);
		KeyManagerClient.Log.debug("Health check via {}", ssaTarget.getUri());
		try (Response rsResponse = ssaTarget.request().get()) {

			if (!rsResponse.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
				throw new IOException(Msg.getString("KeyManagerClient.error.healthcheck", rsResponse.getStatus(),
						rsResponse.getStatusInfo().getReasonPhrase()));
			}
			KeyManagerClient.Log.debug("KeyManager health check successful");

		} catch (RuntimeException re) {
			throw new IOException(Msg.getString("KeyManagerClient.error.connection"), re);
		}
	}

	/**
	 * Fetch a list of certificates for all keys a user has.
	 * <p>
	 * The SSL context used for inner communication must be set accordingly.
	 * </p>
	 * 
	 * @param idpToken
	 *            A valid access token from the IDP for the user to act on behalf of.
	 * @param observationPublisher
	 *            The publisher for tracking observation.
	 * @return The certificates for the keys the user has.
	 * @throws IOException
	 *             In case communication to the KeyManager service fails for any reason.
	 */
	public List<RemoteSignatureKeyJson> listKeys(byte[] idpToken, ObservationPublisher observationPublisher)
			throws IOException {
		// The application query parameter limits the listing to remote signature keys, giving for
		// example .../api/resources/certificates?application=RemoteSignature.
		WebTarget kmTarget = baseTarget().path(PATH_CERTIFICATES).queryParam(PARAM_APPLICATION,
				APPLICATION_REMOTE_SIGNATURE);
		// The IDP token is held as raw bytes. Here it is encoded with the standard Base64
		// alphabet, padding included, to fit into the Bearer header.
		Invocation.Builder kmRequestBuilder = kmTarget.request()
				.header(HttpHeaders.AUTHORIZATION, "Bearer " + Base64.getEncoder().encodeToString(idpToken))
				.header(HttpHeaders.ACCEPT, MediaType.APPLICATION_JSON);
		KeyManagerClient.Log.debug("Listing user keys via {}", kmTarget.getUri());
		try {
			observationPublisher.publish(ObservationPublisher.START, ObservationPublisher.STATEGROUP_AUTHENTICATE,
					"listKeys");
			Response rsResponse = kmRequestBuilder.get();

			if (!rsResponse.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
				String message = Msg.getString("KeyManagerClient.error.list", rsResponse.getStatus(),
						rsResponse.getStatusInfo().getReasonPhrase());
				rsResponse.close();
				observationPublisher.publish(ObservationPublisher.FAIL, ObservationPublisher.STATEGROUP_AUTHENTICATE,
						"listKeys");
				throw new IOException(message);
			}
			// OK is published as soon as the status is accepted, before the body is read.
			observationPublisher.publish(ObservationPublisher.OK, ObservationPublisher.STATEGROUP_AUTHENTICATE,
					"listKeys");

			KeyManagerClient.Log.debug("Listing successful, reading key infos...");
			RemoteSignatureKeyJson[] keyInfos = rsResponse.readEntity(RemoteSignatureKeyJson[].class);
			KeyManagerClient.Log.debug("Key infos read.");
			// The returned list is unmodifiable, and an empty JSON array yields an empty list.
			return List.of(keyInfos);

		} catch (RuntimeException re) {
			observationPublisher.publish(ObservationPublisher.FAIL, ObservationPublisher.STATEGROUP_AUTHENTICATE,
					"listKeys");
			throw new IOException(Msg.getString("KeyManagerClient.error.connection"), re);
		}
	}

}
