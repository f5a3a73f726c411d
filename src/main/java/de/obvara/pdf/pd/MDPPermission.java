package de.obvara.pdf.pd;

/**
 * The DocMDP permission level (/P of the transform parameters).
 */
public enum MDPPermission {

	/** no permission known or given */
	Undefined(-1),
	/** a value that is no known level */
	Unknown(0),
	/** no changes allowed */
	NoChanges(1),
	/** filling in forms, instantiating page templates and signing */
	FillAndSign(2),
	/** as FillSign, plus annotations */
	FillSignAndAnnotate(3);

	/**
	 * The permission of value; {@link #Unknown} for values that are no level.
	 */
	static public MDPPermission of(int value) {
		for (MDPPermission permission : values()) {
			if (permission.value == value) {
				return permission;
			}
		}
		return Unknown;
	}

	private final int value;

	MDPPermission(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
