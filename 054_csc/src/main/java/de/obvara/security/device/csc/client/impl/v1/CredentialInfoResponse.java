package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.obvara.security.device.csc.client.impl.CertificateInfo;
import de.obvara.security.device.csc.client.impl.CredentialInfo;
import de.obvara.security.device.csc.client.impl.KeyInfo;
import de.obvara.security.device.csc.client.impl.Scal;

/**
 * The <code>credentials/info</code> response body.
 */
public record CredentialInfoResponse(

		/** A free form description of the credential. */
		@JsonProperty("description")
		String description,

		/** Information about the key associated with this credential. */
		@JsonProperty("key")
		KeyInfo keyInfo,

		/** The certificates associated with this credential. */
		@JsonProperty("cert")
		CertificateInfo certificateInfo,

		/** The authentication mode. */
		@JsonProperty("authMode")
		AuthMode authMode,

		/** The description and features of the user’s PIN. */
		@JsonProperty("PIN")
		PinInfo pin,

		/**
		 * The description and features of the user’s OTP. <code>null</code> if the service does not support explicit authentication
		 * <code>"OTP"</code>.
		 */
		@JsonProperty("OTP")
		OtpInfo otp,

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

	/**
	 * The v1 credentials/info response has no signatureQualifier field, so this CredentialInfo
	 * accessor always returns null here. Code shared with v2, where the record component of the
	 * same name supplies the value, has to accept a missing qualifier.
	 */
	@Override
	public String signatureQualifier() {
		return null; // v1 does not provide it
	}

}
