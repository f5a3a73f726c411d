package de.obvara.security.device.csc.client.impl.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The possible values for the <code>mode</code> field of a {@link AuthInfo} in the context of the v2 API.
 */
public enum AuthMode {

	/** Implicit authentication. No particular action is needed. */
	@JsonProperty("implicit")
	IMPLICIT,

	/**
	 * Explicit authentication. Requires confirmation by the signature device, which might use either the PIN or the OTP supplied for
	 * the client.
	 */
	@JsonProperty("explicit")
	EXPLICIT,

	/**
	 * An authorization code can be requested via the OAuth 2 protocol to authorize the signature operation.
	 */
	@JsonProperty("oauth2code")
	OAUTH2_CODE;
}
