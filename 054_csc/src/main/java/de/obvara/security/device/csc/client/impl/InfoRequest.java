/*
 * Body of the info call; the no-argument form leaves lang null.
 */
package de.obvara.security.device.csc.client.impl;

import com.fasterxml.jackson.annotation.JsonProperty;

public record InfoRequest(@JsonProperty("lang") String lang) {

	public InfoRequest() {
		this(null);
	}

}
