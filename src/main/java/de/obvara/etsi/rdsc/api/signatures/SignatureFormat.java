package de.obvara.etsi.rdsc.api.signatures;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The signature formats of ETSI TS 119 432 ("C" CAdES, "X" XAdES, "P" PAdES, "J" JAdES).
 */
public enum SignatureFormat {

	CADES("C"), //$NON-NLS-1$
	XADES("X"), //$NON-NLS-1$
	PADES("P"), //$NON-NLS-1$
	JADES("J"); //$NON-NLS-1$

	@JsonCreator
	static public SignatureFormat fromValue(String value) {
		for (SignatureFormat format : values()) {
			if (format.value.equals(value)) {
				return format;
			}
		}
		throw new IllegalArgumentException("unknown signature format: " + value); //$NON-NLS-1$
	}

	private final String value;

	private SignatureFormat(String value) {
		this.value = value;
	}

	@JsonValue
	public String getValue() {
		return value;
	}

}
