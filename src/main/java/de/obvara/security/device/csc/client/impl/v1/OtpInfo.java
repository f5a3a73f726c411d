package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The description of a credential's one time password in the v1 credentials/info answer.
 */
public record OtpInfo(

		@JsonProperty("presence") Presence presence,

		@JsonProperty("type") OtpType type,

		@JsonProperty("format") Format format,

		@JsonProperty("label") String label,

		@JsonProperty("description") String description,

		@JsonProperty("ID") String id,

		@JsonProperty("provider") String provider) {

}
