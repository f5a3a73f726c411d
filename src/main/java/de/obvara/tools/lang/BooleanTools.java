package de.obvara.tools.lang;

/**
 * Tools for booleans.
 */
public class BooleanTools {

	/**
	 * "true" or "false", or null for an undecided (null) value.
	 */
	static public String toStringThreeState(Boolean value) {
		return value == null ? null : value.toString();
	}

	private BooleanTools() {
	}
}
