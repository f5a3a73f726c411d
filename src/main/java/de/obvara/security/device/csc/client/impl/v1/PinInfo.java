package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The description of a credential's PIN in the v1 credentials/info answer.
 */
public record PinInfo(

		@JsonProperty("presence") Presence presence,

		@JsonProperty("format") Format format,

		@JsonProperty("label") String label,

		@JsonProperty("description") String description) {

}
