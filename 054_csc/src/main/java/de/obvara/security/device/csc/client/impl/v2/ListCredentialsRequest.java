/*
 * JSON body of a credentials/list request, naming which credential details the service should
 * include.
 */
package de.obvara.security.device.csc.client.impl.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

public record ListCredentialsRequest(

		@JsonProperty("userID") String userId,

		@JsonProperty("credentialInfo") Boolean withCredentialInfo,

		@JsonProperty("certificates") CertificatesOption withCertificates,

		@JsonProperty("certInfo") Boolean withCertificateInfo,

		@JsonProperty("authInfo") Boolean withAuthInfo,

		@JsonProperty("onlyValid") Boolean onlyValid,

		@JsonProperty("lang") String lang,

		@JsonProperty("clientData") String clientData) {

	/**
	 * Short form that leaves lang and clientData null, which is how CscClientV2 calls it.
	 */
	public ListCredentialsRequest(final String userID, final Boolean withCredentialInfo,
			final CertificatesOption withCertificates, final Boolean withCertificateInfo, final Boolean withAuthInfo,
			final Boolean onlyValid) {
		this(userID, withCredentialInfo, withCertificates, withCertificateInfo, withAuthInfo, onlyValid, null, null);
	}

}
