/*
 * Enum that pairs each constant with an int code from -1 to 3. Jackson writes that code through
 * getValue and reads it back through of.
 */
package de.obvara.cloudsuite.gears.validator.service.validator.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum MDPPermission {

	Undefined(-1), Unknown(0), NoChanges(1), FillAndSign(2), FillSignAndAnnotate(3);

	@JsonCreator
	public static MDPPermission of(int value) {
		// Linear search over values(). For example, of(2) returns FillAndSign, while of(4) matches
		// nothing and throws.
		for (MDPPermission id : values()) {
			if (id.getValue() == value) {
				return id;
			}
		}
		throw new IllegalArgumentException(
				"Invalid MDPPermission value: " + value + ". Value must be between -1 and 3 inclusive.");
	}

	private final int value;

	private MDPPermission(int val) {
		value = val;
	}

	@JsonValue
	public int getValue() {
		return value;
	}

}
