package de.obvara.security.report.etsi;

import java.util.Optional;

/**
 * How a document was changed after a signature, as reported in the integrity validation of the
 * extended validation report. The value is the change level of the modification check: -1
 * undefined, 0 unchanged, 1 ignorable, 2 allowed, 3 signature, 4 form field, 5 annotation, 99
 * not permitted change.
 */
public enum ChangeLevel {

	UNDEFINED(-1, "undefined"), //$NON-NLS-1$
	UNCHANGED(0, "unchanged"), //$NON-NLS-1$
	IGNORABLE(1, "ignorable"), //$NON-NLS-1$
	ALLOWED(2, "allowed"), //$NON-NLS-1$
	SIGNATURE(3, "signature"), //$NON-NLS-1$
	FORMFIELD(4, "formfield"), //$NON-NLS-1$
	ANNOTATION(5, "annotation"), //$NON-NLS-1$
	CHANGED(99, "changed"); //$NON-NLS-1$

	public static final String URI_PREFIX = "urn:obvara:validation:change-level:"; //$NON-NLS-1$

	/**
	 * The change level with the given URI, empty for null or an unknown URI.
	 */
	static public Optional<ChangeLevel> ofUri(String uri) {
		for (ChangeLevel value : values()) {
			if (value.getUri().equals(uri)) {
				return Optional.of(value);
			}
		}
		return Optional.empty();
	}

	/**
	 * The change level of a modification check level; a level between the known ones maps to the
	 * next higher known one, anything above 5 to CHANGED.
	 */
	static public ChangeLevel ofValue(int value) {
		for (ChangeLevel level : values()) {
			if (value <= level.value) {
				return level;
			}
		}
		return CHANGED;
	}

	private final int value;

	private final String name;

	private ChangeLevel(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public String getUri() {
		return URI_PREFIX + name;
	}

	public int getValue() {
		return value;
	}

}
