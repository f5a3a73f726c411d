package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A <code>signatures/signHash</code> request body.
 */
public record SignHashRequest(

		/** The signing credential. */
		@JsonProperty("credentialID")
		String credentialId,

		/** The signature activation data. */
		@JsonProperty("SAD")
		String sad,

		/** The Base64-encoded hashes. */
		@JsonProperty("hash")
		List<byte[]> hashes,

		/** An OID specifying the hash algorithm used by the client to create the input hashes. */
		@JsonProperty("hashAlgo")
		String hashAlgorithmOid,

		/** An OID specifying the signature algorithm desired by the application. */
		@JsonProperty("signAlgo")
		String signatureAlgorithmOid,

		/** The parameters of the signature algorithm specified by the OID in the <code>signAlgo</code> attribute. */
		@JsonProperty("signAlgoParams")
		byte[] signatureAlgorithmParams,

		/** User information that is supposed to be relayed to the signature device. */
		@JsonProperty("clientData")
		String clientData) {

	/**
	 * Leaves clientData null. hashes holds raw digest bytes; Jackson writes each byte[] as a
	 * Base64 string, matching the Base64 hash values the field carries. signatureAlgorithmParams
	 * is written the same way.
	 */
	public SignHashRequest(String credentialId, String sad, List<byte[]> hashes, String hashAlgorithmOid, String signatureAlgorithmOid,
			byte[] signatureAlgorithmParams) {
		this(credentialId, sad, hashes, hashAlgorithmOid, signatureAlgorithmOid, signatureAlgorithmParams, null);
	}
}
