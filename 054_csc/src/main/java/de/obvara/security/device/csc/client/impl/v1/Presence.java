package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The possible values for the <code>presence</code> field of an {@link OtpInfo}.
 */
public enum Presence {
	/**
	 * Mapped from the strings "true", "false" and "optional", which is why this is an enum rather
	 * than a Boolean.
	 */
	@JsonProperty("true")
	TRUE,

	@JsonProperty("false")
	FALSE,

	@JsonProperty("optional")
	OPTIONAL;
}
