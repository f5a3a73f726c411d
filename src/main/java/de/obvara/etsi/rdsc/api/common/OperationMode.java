package de.obvara.etsi.rdsc.api.common;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The operation mode of an ETSI TS 119 432 request: synchronous ("S") or asynchronous ("A").
 */
public enum OperationMode {

	SYNCHRONOUS("S"), //$NON-NLS-1$
	ASYNCHRONOUS("A"); //$NON-NLS-1$

	@JsonCreator
	static public OperationMode fromValue(String value) {
		for (OperationMode mode : values()) {
			if (mode.value.equals(value)) {
				return mode;
			}
		}
		throw new IllegalArgumentException("unknown operation mode: " + value); //$NON-NLS-1$
	}

	private final String value;

	private OperationMode(String value) {
		this.value = value;
	}

	@JsonValue
	public String getValue() {
		return value;
	}

}
