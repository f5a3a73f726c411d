package de.obvara.security.device.csc.client.impl.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The possible values for the <code>certificates</code> field of a {@link CredentialInfoRequest}.
 */
public enum CertificatesOption {

	/** Do not return any certificates. */
	@JsonProperty("none")
	NONE,

	/** Return only the end entity certificate. */
	@JsonProperty("single")
	SINGLE,

	/** Return the end entity certificate and the certificate chain. */
	@JsonProperty("chain")
	CHAIN;
}
