package de.obvara.security.device.csc.client;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Values of the info response's authType list; Jackson maps each constant from the exact
 * JsonProperty string, including the upper case of TLS.
 */
public enum AuthType {
	
	/**
	 * Application external authentication
	 */
	@JsonProperty("external")
	EXTERNAL, 
	
	/**
	 * SSL-TLS authentication (certificate)
	 */
	@JsonProperty("TLS")
	TLS,
	
	/**
	 * HTTP basic authentication (username and password)
	 */
	@JsonProperty("basic")
	BASIC,
	
	/**
	 * HTTP digest authentication (username and password, Authorization response header)
	 */
	@JsonProperty("digest")
	DIGEST,
	
	/**
	 * OAuth2 client auth with authorization code flow
	 */
	@JsonProperty("oauth2code")
	OAUTH2_CODE,
	
	/**
	 * OAuth2 client auth with client credentials flow
	 */
	@JsonProperty("oauth2client")
	OAUTH2_CLIENT
	
}
