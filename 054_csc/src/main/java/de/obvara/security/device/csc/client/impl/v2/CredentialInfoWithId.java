package de.obvara.security.device.csc.client.impl.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.obvara.security.device.csc.client.impl.CertificateInfo;
import de.obvara.security.device.csc.client.impl.CredentialInfo;
import de.obvara.security.device.csc.client.impl.KeyInfo;
import de.obvara.security.device.csc.client.impl.Scal;

/**
 * Credential information together with the identifier of the credential.
 */
public record CredentialInfoWithId(

		/** The identifier of the credential. */
		@JsonProperty("credentialID")
		String credentialId,

		/** A free form description of the credential. */
		@JsonProperty("description")
		String description,

		/** The signature qualifier of the credential. */
		@JsonProperty("signatureQualifier")
		String signatureQualifier,

		/** Information about the key associated with this credential. */
		@JsonProperty("key")
		KeyInfo keyInfo,

		/** The certificates associated with this credential. */
		@JsonProperty("cert")
		CertificateInfo certificateInfo,

		/**
		 * Contains the information about the requested authentication mode. The information provided in this optional element depends on
		 * the selected authentication mode.
		 */
		@JsonProperty("auth")
		AuthInfo authInfo,

		/**
		 * The Signature Creation Application Level (SCAL) for the credential: e.g. “1” for a credential that requires authentication for
		 * every signature; “2” for a multi-sign credential.
		 */
		@JsonProperty("SCAL")
		Scal scal,

		/** The number of digital signatures that can be produced with this credential within one signature operation. */
		@JsonProperty("multisign")
		Integer multisign,

		/** The language of the response. */
		@JsonProperty("lang")
		String lang)

		implements CredentialInfo {
}
