package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The possible values for the <code>format</code> field of a {@link PinInfo}.
 */
public enum Format {
	/** The PIN only contains alphabetical letters. */
	@JsonProperty("A")
	ALPHA,

	/** The PIN only contains numbers. */
	@JsonProperty("N")
	NUMERIC;
}
