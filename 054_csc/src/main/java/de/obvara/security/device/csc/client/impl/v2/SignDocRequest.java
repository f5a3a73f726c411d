/*
 * JSON body of a signDoc request, which carries one or more document digest groups plus the
 * credential, qualifier and SAD.
 */
package de.obvara.security.device.csc.client.impl.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public record SignDocRequest(

		@JsonProperty("signatureQualifier") String signatureQualifier,

		@JsonProperty("credentialID") String credentialId,

		@JsonProperty("documentDigests") List<DocumentDigest> documentDigests,

		@JsonProperty("SAD") String sad,

		@JsonProperty("operationMode") OperationMode operationMode,

		@JsonProperty("validity_period") Integer validityPeriod,

		@JsonProperty("response_uri") String response_uri,

		@JsonProperty("clientData") String clientData,

		@JsonProperty("returnValidationInfo") Boolean returnValidationInfo) {

	/**
	 * Short form that fixes the mode to synchronous and leaves validity period, response URI and
	 * client data null.
	 */
	public SignDocRequest(final String signatureQualifier, final String credentialId,
			final List<DocumentDigest> documentDigests, final String sad, final Boolean returnValidationInfo) {
		this(signatureQualifier, credentialId, documentDigests, sad, OperationMode.SYNCHRONOUS, null, null, null,
				returnValidationInfo);
	}

}
