/*
 * Maps the operation mode to the letters A and S in JSON.
 */
package de.obvara.security.device.csc.client.impl.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum OperationMode {

	@JsonProperty("A")
	ASYNCHRONOUS,

	@JsonProperty("S")
	SYNCHRONOUS;

}
