/*
 * JSON body of a signHash request: the hashes to sign, the credential, the SAD and the algorithm
 * OIDs.
 */
package de.obvara.security.device.csc.client.impl.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public record SignHashRequest(

		@JsonProperty("credentialID") String credentialId,

		@JsonProperty("SAD") String sad,

		@JsonProperty("hashes") List<byte[]> hashes,

		@JsonProperty("hashAlgorithmOID") String hashAlgorithmOid,

		@JsonProperty("signAlgo") String signatureAlgorithmOid,

		@JsonProperty("signAlgoParams") byte[] signatureAlgorithmParams,

		@JsonProperty("operationMode") OperationMode operationMode,

		@JsonProperty("validity_period") Integer validityPeriod,

		@JsonProperty("response_uri") String response_uri,

		@JsonProperty("clientData") String clientData) {

	/**
	 * Short form that leaves operation mode, validity period, response URI and client data null,
	 * so no mode is set here.
	 */
	public SignHashRequest(final String credentialId, final String sad, final List<byte[]> hashes,
			final String hashAlgorithmOid, final String signatureAlgorithmOid, final byte[] signatureAlgorithmParams) {
		this(credentialId, sad, hashes, hashAlgorithmOid, signatureAlgorithmOid, signatureAlgorithmParams, null, null,
				null, null);
	}

}
