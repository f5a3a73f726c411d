package de.obvara.ras;

/**
 * Helpers of the RAS data objects.
 */
public class RasUtils {

	/**
	 * The string of an object with each line break followed by four spaces, so nested objects indent
	 * under their field; "null" for null.
	 */
	static public String toIndentedString(Object o) {
		if (o == null) {
			return "null";
		}
		return o.toString().replace("\n", "\n    ");
	}

	private RasUtils() {
	}
}
