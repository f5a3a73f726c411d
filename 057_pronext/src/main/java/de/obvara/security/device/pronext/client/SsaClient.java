package de.obvara.security.device.pronext.client;

import de.obvara.security.app.common.ObservationPublisher;
import de.obvara.security.device.pronext.client.dto.SignatureActivationData;
import de.obvara.tools.message.IMessageBundle;

import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A web client for the SSA server signing service. It is a RESTful access to remote signing as published in the API
 * service documentation.
 */
public class SsaClient extends CommonRemoteClient {

	/** The default base URL for communication with the SSA server. */
	public static final String DEFAULT_SSA_URL = "https://eid.signing-service.example/ServerSigningApplication";

	/** The path for remote signing based on signature activation data. */
	private static final String PATH_SIGNING = "/signing";

	private static final Logger Log = LoggerFactory.getLogger(SsaClient.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SsaClient() {
		this(DEFAULT_SSA_URL);
	}

	public SsaClient(String uri) {
		super(uri);
	}

	/**
	 * Signs the given input data remotely by given signature activation data.
	 * 
	 * @param signingRequest
	 *            The signature request.
	 * @param observationPublisher
	 *            The publisher for tracking observation.
	 * @return The signed data.
	 * @throws IOException
	 *             In case communication to the SSA server fails for any reason.
	 */
	public List<byte[]> remoteSign(SignatureActivationData signingRequest, ObservationPublisher observationPublisher)
			throws IOException {
		// Each call posts to the signing path below the base URI. START, OK and FAIL are published
		// in the signing state group.
		WebTarget ssaTarget = baseTarget().path(PATH_SIGNING);
		Invocation.Builder ssaInvocationBuilder = ssaTarget.request();
		SsaClient.Log.debug("Signing remotely via {}", ssaTarget.getUri());

		try {
			observationPublisher.publish(ObservationPublisher.START, ObservationPublisher.STATEGROUP_SIGN,
					"remoteSign");
			// The activation data is sent as its DER encoding in an octet-stream body. An encoding
			// failure raises IOException before the request is sent.
			Response rsResponse = ssaInvocationBuilder.post(Entity.entity(
					signingRequest.toASN1Primitive().getEncoded("DER"), MediaType.APPLICATION_OCTET_STREAM));
			if (!rsResponse.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
				int status = rsResponse.getStatus();
				String reason = rsResponse.getStatusInfo().getReasonPhrase();
				rsResponse.close();
				observationPublisher.publish(ObservationPublisher.FAIL, ObservationPublisher.STATEGROUP_SIGN,
						"remoteSign");
				throw new IOException(Msg.getString("SsaClient.error.sign", status, reason));
			}
			observationPublisher.publish(ObservationPublisher.OK, ObservationPublisher.STATEGROUP_SIGN, "remoteSign");

			SsaClient.Log.debug("Signature successful, reading signatures...");
			// The body is read as an array of byte arrays, one element per returned signature.
			byte[][] signatures = rsResponse.readEntity(byte[][].class);
			SsaClient.Log.debug("Signatures read.");
			// List.of rejects null elements. The resulting NullPointerException is reported as a
			// connection error like any other runtime failure.
			return List.of(signatures);

		} catch (RuntimeException re) {
			observationPublisher.publish(ObservationPublisher.FAIL, ObservationPublisher.STATEGROUP_SIGN, "remoteSign");
			throw new IOException(Msg.getString("SsaClient.error.connection"), re);
		}
	}

}
