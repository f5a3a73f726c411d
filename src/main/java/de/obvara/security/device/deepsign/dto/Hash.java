package de.obvara.security.device.deepsign.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One digest to sign: a request-unique id, the digest bytes (base64 in JSON) and the digest algorithm name.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public record Hash(
		@JsonProperty("id") String id,
		@JsonProperty("hash") byte[] hash,
		@JsonProperty("algorithm") String algorithm
) {
}
