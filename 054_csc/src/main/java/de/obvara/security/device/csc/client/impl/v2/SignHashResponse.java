/*
 * JSON reply of signHash, holding the raw signatures and a response ID.
 */
package de.obvara.security.device.csc.client.impl.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public record SignHashResponse(

		@JsonProperty("signatures") List<byte[]> signatures,

		@JsonProperty("responseID") String responseId) {

}
