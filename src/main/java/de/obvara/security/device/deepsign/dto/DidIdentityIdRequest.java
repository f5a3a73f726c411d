package de.obvara.security.device.deepsign.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The body of the did identity registration lookup: the reference of the person (the user name).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public record DidIdentityIdRequest(
		@JsonProperty("personRef") String personRef
) {
}
