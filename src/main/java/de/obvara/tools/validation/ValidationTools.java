package de.obvara.tools.validation;

import de.obvara.tools.notice.INotice;

/**
 * Helpers for {@link IValidationResult}s.
 */
public class ValidationTools {

	/**
	 * The texts of all notices, one per line.
	 */
	static public String getSummary(IValidationResult result) {
		return getSummary(result, Integer.MIN_VALUE);
	}

	/**
	 * The texts of the notices with at least minSeverity, one per line; empty if there is none.
	 */
	static public String getSummary(IValidationResult result, int minSeverity) {
		StringBuilder sb = new StringBuilder();
		if (result != null) {
			for (INotice notice : result.getNotices()) {
				if (notice.getSeverity() < minSeverity) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(System.lineSeparator());
				}
				sb.append(notice.getString());
			}
		}
		return sb.toString();
	}

	private ValidationTools() {
	}
}
