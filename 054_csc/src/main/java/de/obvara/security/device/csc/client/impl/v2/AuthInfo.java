package de.obvara.security.device.csc.client.impl.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * AuthInfo structure of the CSC API v2.
 */
public record AuthInfo(

		/** The authentication mode. */
		@JsonProperty("mode")
		AuthMode mode,

		/**
		 * If the authMode is explicit, describes the prompt to be rendered in the SCA together with an expression constructed on labels
		 * of objects.
		 */
		@JsonProperty("expression")
		String expression,

		/**
		 * Describes a List of objects with attributes useful to render the prompt to the user, and to return a SAD bound to the
		 * describedHash.
		 */
		@JsonProperty("objects")
		List<Map<String, Object>> objects) {

}
