/*
 * Sends evidence data to a remote verification service through a JAX-RS client. The constructor
 * builds the client with an SSL context from SslContextProvider and Jackson JSON support, and
 * fixes the base URI once. evidencesVerifyPost posts the data and maps the reply to Evidence. On
 * an error status it builds an EvidenceVerificationException from getMessage, which reads the
 * error body, and getHint, which maps the status code to advice.
 */
package de.obvara.ras;

import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;

import de.obvara.tools.ssl.SslContextProvider;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.Response;

import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RasClient implements EvidenceApi {

	private static final Logger Log = LoggerFactory.getLogger(RasClient.class);

	private WebTarget target;

	public RasClient(String baseUri) {
		// Any setup failure, including SSL context creation, is logged and rethrown unchecked, so
		// a constructed client always has a target.
		try {
			SSLContext context = SslContextProvider.get().createSslContext();

			Client client = ClientBuilder.newBuilder()
					.sslContext(context)
					.register(JacksonJsonProvider.class)
					.build();
			target = client.target(baseUri);
		} catch (Exception ex) {
			Log.warn(ex.getMessage(), ex);
			throw new IllegalStateException("RA client setup failed: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Verifies the evidence data against the RA service. In case of a successful
	 * verification the resulting {@link Evidence} is returned.
	 * If the verification was not successful, an
	 * {@link EvidenceVerificationException} is thrown.
	 * 
	 * @param evidenceData
	 * @return {@link Evidence}
	 */
	public Evidence evidencesVerifyPost(EvidenceValidationPost evidenceData) throws EvidenceVerificationException {

		// The media type matches the one declared on EvidenceApi for this endpoint.
		final Entity<EvidenceValidationPost> entity = Entity.entity(evidenceData,
				"application/vnd.sc.ras.evidence.v1+json");

		try {
			// A post with a response type throws WebApplicationException when the status is not
			// successful, which leads to the catch below.
			return target.path("/evidences/verify").
					request().
					post(entity, Evidence.class);
		} catch (WebApplicationException e) {
			String message = getMessage(e);
			String hint = getHint(e);
			if (hint != null) {
				// E.g. status 503 with body message "down" gives "down (Hint: It seems that the RA
				// service is temporarily unavailable. Please try later.)".
				message += " (Hint: " + hint + ")";
			}
			Log.warn("Identity verification error: {}", message);
			throw new EvidenceVerificationException("Identity verification error: " + message, e);

		}

	}

	protected String getHint(WebApplicationException e) {
		String HINT_402 = "It seems your identification is not available in the requested jurisdiction. Please identify again to be able to sign.";
		String HINT_404 = "Is the ID expired? Is the evidence older than 5 years?";
		String HINT_500 = "It seems that one of the entered data is not correct.";
		String HINT_503 = "It seems that the RA service is temporarily unavailable. Please try later.";

		// 502 and 503 share one hint; any other status returns null, so nothing is appended.
		switch (e.getResponse().getStatus()) {
		case 402:
			return HINT_402;
		case 404:
			return HINT_404;
		case 500:
			return HINT_500;
		case 502:
		case 503:
			return HINT_503;
		}

		return null;

	}
	
	protected String getMessage(WebApplicationException e) {
		Response response = e.getResponse();
		// With no body, the exception's own message is used.
		if (!response.hasEntity()) {
			return e.getMessage();
		}

		String message = null;
		try {
			ErrorDto error = response.readEntity(ErrorDto.class);

			Log.debug("ErrorDto: {}", error);
			message = error.getMessage();
			if (message == null) {
				// An error body without a message field is shown in full through its toString.
				message = error.toString();
			}

		} catch (Exception ex) {
			// If the body cannot be read as ErrorDto, it is read again as plain text.
			message = response.readEntity(String.class);
		}
		return message;

	}

}
