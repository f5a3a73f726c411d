package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The answer of the v1 "signatures/signHash" call: the signatures in the order of the hashes.
 */
public record SignHashResponse(

		@JsonProperty("signatures") List<byte[]> signatures) {

}
