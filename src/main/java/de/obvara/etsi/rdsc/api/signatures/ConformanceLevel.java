/*
 * Converts between the wire strings and the enum constants; Jackson reads through fromValue and
 * writes through getValue, so "AdES-B-LT" becomes B_LT and is written back as the same string.
 */
package de.obvara.etsi.rdsc.api.signatures;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The AdES baseline levels of ETSI TS 119 432 ("AdES-B-B" ... "AdES-B-LTA").
 */
public enum ConformanceLevel {

	B_B("AdES-B-B"), //$NON-NLS-1$
	B_T("AdES-B-T"), //$NON-NLS-1$
	B_LT("AdES-B-LT"), //$NON-NLS-1$
	B_LTA("AdES-B-LTA"); //$NON-NLS-1$

	@JsonCreator
	static public ConformanceLevel fromValue(String value) {
		// The scan compares exactly and is case sensitive, so "ades-b-t" or a null argument
		// matches no constant and reaches the exception.
		for (ConformanceLevel level : values()) {
			if (level.value.equals(value)) {
				return level;
			}
		}
		throw new IllegalArgumentException("unknown conformance level: " + value); //$NON-NLS-1$
	}

	private final String value;

	private ConformanceLevel(String value) {
		this.value = value;
	}

	@JsonValue
	public String getValue() {
		return value;
	}

}
