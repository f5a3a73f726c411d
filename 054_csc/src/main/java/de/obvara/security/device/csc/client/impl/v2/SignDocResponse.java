/*
 * JSON reply of signDoc, with the Base64-decoded signature objects and optional validation info.
 */
package de.obvara.security.device.csc.client.impl.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public record SignDocResponse(

		@JsonProperty("SignatureObject") List<byte[]> signatures,

		@JsonProperty("validationInfo") ValidationInfo validationInfo,

		@JsonProperty("responseID") String responseId) {

}
