package de.obvara.security.report.etsi;

import java.util.Optional;

/**
 * The main status indications of ETSI EN 319 102-1 with their URIs of ETSI TS 119 102-2.
 */
public enum StatusMainIndication {

	TOTAL_PASSED("urn:etsi:019102:mainindication:total-passed"), //$NON-NLS-1$
	PASSED("urn:etsi:019102:mainindication:passed"), //$NON-NLS-1$
	TOTAL_FAILED("urn:etsi:019102:mainindication:total-failed"), //$NON-NLS-1$
	FAILED("urn:etsi:019102:mainindication:failed"), //$NON-NLS-1$
	INDETERMINATE("urn:etsi:019102:mainindication:indeterminate"); //$NON-NLS-1$

	/**
	 * The indication with the given URI, empty for null or an unknown URI.
	 */
	static public Optional<StatusMainIndication> ofUri(String uri) {
		for (StatusMainIndication value : values()) {
			if (value.uri.equals(uri)) {
				return Optional.of(value);
			}
		}
		return Optional.empty();
	}

	private final String uri;

	private StatusMainIndication(String uri) {
		this.uri = uri;
	}

	/**
	 * The name of the indication as ETSI EN 319 102-1 writes it, e.g. "TOTAL-PASSED" (the last part
	 * of the URI in upper case).
	 */
	public String getName() {
		return uri.substring(uri.lastIndexOf(':') + 1).toUpperCase(java.util.Locale.ROOT);
	}

	public String getUri() {
		return uri;
	}

	/**
	 * True for FAILED and TOTAL_FAILED.
	 */
	public boolean isFailed() {
		return this == FAILED || this == TOTAL_FAILED;
	}

	public boolean isIndeterminate() {
		return this == INDETERMINATE;
	}

	/**
	 * True for PASSED and TOTAL_PASSED.
	 */
	public boolean isPassed() {
		return this == PASSED || this == TOTAL_PASSED;
	}

}
