package de.obvara.security.device.csc.client.impl.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The <code>credentials/info</code> request body.
 */
public record CredentialInfoRequest(

		/** The identifier of the credential. */
		@JsonProperty("credentialID")
		String credentialId,

		/** Whether/which certificates to return. */
		@JsonProperty("certificates")
		CertificatesOption returnCertificates,

		/**
		 * Indicates whether the Base64-encoded certificate chain is returned. If set, the certificate chain is returned independent of
		 * the selected option in the certificates attribute.
		 */
		@JsonProperty("certInfo")
		Boolean returnCertificateInfo,

		/**
		 * Indicates whether the authorization mode is available for the signing credential. The parameter is false by default.
		 */
		@JsonProperty("authInfo")
		Boolean returnAuthInfo,

		/** The preferred language for the response. */
		@JsonProperty("lang")
		String lang,

		/** User information that is supposed to be relayed to the signature device. */
		@JsonProperty("clientData")
		String clientData) {

	/**
	 * Same shape as the v1 request. lang and clientData stay null, so no preferred language and no
	 * relayed user data is supplied.
	 */
	public CredentialInfoRequest(String credentialId, CertificatesOption returnCertificates, Boolean returnCertificateInfo,
			Boolean returnAuthInfo) {
		this(credentialId, returnCertificates, returnCertificateInfo, returnAuthInfo, null, null);
	}
}
