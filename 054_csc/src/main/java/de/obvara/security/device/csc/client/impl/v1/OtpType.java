package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The possible values for the <code>type</code> field of an {@link OtpInfo}.
 */
public enum OtpType {
	/**
	 * The JSON values are the lower-case strings, not the constant names.
	 */
	@JsonProperty("online")
	ONLINE,

	@JsonProperty("offline")
	OFFLINE;
}
