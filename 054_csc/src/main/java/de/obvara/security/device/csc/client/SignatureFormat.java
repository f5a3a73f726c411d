package de.obvara.security.device.csc.client;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Serialized as the single letters C, P, X and J given by JsonProperty.
 */
public enum SignatureFormat {
	
	/**
	 * CAdES signatures.
	 */
	@JsonProperty("C")
	CADES, 
	
	/**
	 * PAdES signatures.
	 */
	@JsonProperty("P")
	PADES, 
	
	/**
	 * XAdES signatures.
	 */
	@JsonProperty("X")
	XADES, 
	
	/**
	 * JAdES signatures.
	 */
	@JsonProperty("J")
	JADES
	
}
