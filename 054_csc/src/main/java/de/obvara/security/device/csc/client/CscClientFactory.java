/*
 * Builds a CscClient by first posting an empty info request to the service without an
 * Authorization header, then parsing the reported version and finding the OAuth 2.0 endpoints.
 * Values passed by the caller override those in the info reply, and an issuer, when one is known,
 * wins over a base URI. The name, version and endpoints go into one ServiceInfo that the client
 * keeps. A major version of 1 yields CscClientV1; every other major version yields CscClientV2.
 */
package de.obvara.security.device.csc.client;

import com.nimbusds.oauth2.sdk.GeneralException;
import com.nimbusds.oauth2.sdk.as.AuthorizationServerMetadata;
import com.nimbusds.oauth2.sdk.id.Issuer;

import de.obvara.security.device.csc.client.impl.InfoRequest;
import de.obvara.security.device.csc.client.impl.InfoResponse;
import de.obvara.security.device.csc.client.impl.v1.CscClientV1;
import de.obvara.security.device.csc.client.impl.v2.CscClientV2;
import de.obvara.security.device.csc.util.Version;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.WebTarget;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.stream.Stream;

public class CscClientFactory {

	public CscClient createCscClient(WebTarget api, String oauth2BaseUri, String oauth2Issuer) throws CscException {
		// Obtain service info from CSC service
		InfoRequest infoRequest = new InfoRequest();
		InfoResponse infoResponse;
		try {
			// A non-2xx reply surfaces as WebApplicationException and is wrapped with a fixed
			// message; the service's error body is not read here.
			infoResponse = api.path("info").request().post(Entity.json(infoRequest), InfoResponse.class);
		} catch (WebApplicationException exception) {
			throw new CscException("Failed to fetch service info", exception);
		}

		// Parse version
		Version version = Version.parse(infoResponse.version());

		// Get OAuth 2.0 endpoints
		OAuth2Info oauth2Info = getOAuth2Info(firstNonEmpty(oauth2BaseUri, infoResponse.oauth2BaseUri()),
				firstNonEmpty(oauth2Issuer, infoResponse.oauth2Issuer()));

		// Build service info record
		ServiceInfo serviceInfo = new ServiceInfo(infoResponse.name(), version, oauth2Info);

		// Instantiate the correct CSC client depending on the major API version
		return version.major() == 1 ? new CscClientV1(api, serviceInfo) : new CscClientV2(api, serviceInfo);
	}

	/**
	 * Returns the first value that is not {@code null} or empty, or {@code null} if no such value exists.
	 */
	private String firstNonEmpty(String... values) {
		// Empty strings count as absent, so an empty argument falls back to the reply's value;
		// null is returned when both are null or empty.
		return Stream.of(values).filter(value -> value != null && !value.isEmpty()).findAny().orElse(null);
	}

	/**
	 * Callers pass already merged values, so a null here means neither the caller nor the service
	 * supplied one.
	 */
	private OAuth2Info getOAuth2Info(String baseUri, String issuer) throws CscException {
		if (issuer != null) {
			try {
				// Downloads the issuer's published authorization server metadata over the network
				// and takes the three endpoints from it.
				AuthorizationServerMetadata asMetadata = AuthorizationServerMetadata.resolve(new Issuer(issuer));

				return new OAuth2Info(
						asMetadata.getAuthorizationEndpointURI(),
						asMetadata.getTokenEndpointURI(),
						asMetadata.getRevocationEndpointURI());
			} catch (GeneralException | IOException exception) {
				// Network and metadata parse failures both become a CscException naming the
				// issuer.
				throw new CscException(
						"Failed to download authorization server metadata from " + issuer,
						exception);
			}
		} else if (baseUri != null) {
			try {
				// URI.resolve keeps the base path only up to its last slash: a base ending in
				// "/v1/" gives ".../v1/oauth2/token", while one ending in "/v1" gives
				// ".../oauth2/token".
				URI base = new URI(baseUri);
				return new OAuth2Info(
						base.resolve("oauth2/authorize"),
						base.resolve("oauth2/token"),
						base.resolve("oauth2/revoke"));
			} catch (URISyntaxException exception) {
				throw new CscException(
						"Failed to resolve OAuth 2.0 endpoints relative to " + baseUri,
						exception);
			}
		} else {
			// Without any endpoint source no client is created, so every ServiceInfo built here
			// carries OAuth2Info.
			throw new CscException("Service provides no OAuth 2.0 endpoints");
		}
	}

}
