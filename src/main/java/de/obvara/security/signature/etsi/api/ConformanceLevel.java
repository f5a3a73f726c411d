package de.obvara.security.signature.etsi.api;

import java.util.Locale;

/**
 * The AdES baseline conformance level (ETSI EN 319 1x2): B (basic), T (with signature timestamp),
 * LT (with long term validation data), LTA (with archive timestamp). V stands for validation data
 * embedded without a signature timestamp.
 */
public enum ConformanceLevel {

	B(false, false), T(true, false), V(false, true), LT(true, true), LTA(true, true);

	/**
	 * A level is taken as it is, anything else by its text: "B", "T", "LT", "LTA", "V", also with a
	 * prefix like "B-", "AdES-B-", "PAdES-B-" or "ADES_B_" (case ignored). <code>null</code> gives
	 * <code>null</code>.
	 *
	 * @throws IllegalArgumentException
	 *             for an unknown level
	 */
	public static ConformanceLevel create(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof ConformanceLevel) {
			return (ConformanceLevel) value;
		}
		String text = value.toString().trim().toUpperCase(Locale.ROOT).replace('_', '-');
		int index = text.lastIndexOf("B-");
		if (index >= 0 && text.length() > index + 2) {
			text = text.substring(index + 2);
		}
		for (ConformanceLevel level : values()) {
			if (level.name().equals(text)) {
				return level;
			}
		}
		throw new IllegalArgumentException("unknown conformance level: " + value);
	}

	private final boolean timestampRequired;

	private final boolean validationDataRequired;

	ConformanceLevel(boolean timestampRequired, boolean validationDataRequired) {
		this.timestampRequired = timestampRequired;
		this.validationDataRequired = validationDataRequired;
	}

	public boolean isTimestampRequired() {
		return timestampRequired;
	}

	public boolean isValidationDataRequired() {
		return validationDataRequired;
	}
}
