package de.obvara.security.report.etsi;

import java.util.Optional;

/**
 * The sub status indications of ETSI EN 319 102-1; the URI of ETSI TS 119 102-2 is
 * "urn:etsi:019102:subindication:" followed by the name.
 */
public enum StatusSubIndication {

	FORMAT_FAILURE,
	GENERIC,
	HASH_FAILURE,
	SIG_CRYPTO_FAILURE,
	REVOKED,
	SIG_CONSTRAINTS_FAILURE,
	CHAIN_CONSTRAINTS_FAILURE,
	CERTIFICATE_CHAIN_GENERAL_FAILURE,
	CRYPTO_CONSTRAINTS_FAILURE,
	EXPIRED,
	NOT_YET_VALID,
	POLICY_PROCESSING_ERROR,
	SIGNATURE_POLICY_NOT_AVAILABLE,
	TIMESTAMP_ORDER_FAILURE,
	NO_SIGNING_CERTIFICATE_FOUND,
	NO_CERTIFICATE_CHAIN_FOUND,
	REVOKED_NO_POE,
	REVOKED_CA_NO_POE,
	OUT_OF_BOUNDS_NO_POE,
	OUT_OF_BOUNDS_NOT_REVOKED,
	CRYPTO_CONSTRAINTS_FAILURE_NO_POE,
	NO_POE,
	TRY_LATER,
	SIGNED_DATA_NOT_FOUND;

	public static final String URI_PREFIX = "urn:etsi:019102:subindication:"; //$NON-NLS-1$

	/**
	 * The indication with the given URI, empty for null or an unknown URI.
	 */
	static public Optional<StatusSubIndication> ofUri(String uri) {
		for (StatusSubIndication value : values()) {
			if (value.getUri().equals(uri)) {
				return Optional.of(value);
			}
		}
		return Optional.empty();
	}

	public String getUri() {
		return URI_PREFIX + name();
	}

}
