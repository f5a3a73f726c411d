/*
 * Runs a subclass's check() at most once, lazily on the first warning query, and joins the
 * warnings added during that check into one string separated by the platform line separator.
 */
package de.obvara.security.common;

import de.obvara.tools.string.StringTools;

/**
 * Common base class for inspectors that collect warning messages on demand.
 * 
 * 
 */
public abstract class CommonInspector {
	private String warningMessage;

	private boolean checked = false;

	protected CommonInspector() {
	}

	protected void addWarning(String message) {
		if (warningMessage == null) {
			warningMessage = message;
		} else {
			String lineSeparator = System.getProperty("line.separator");
			warningMessage = warningMessage + lineSeparator + message;
		}
	}

	protected abstract void check();

	private void checkData() {
		if (!checked) {
			// The flag is set before check() runs, so a check that itself queries warnings does
			// not recurse.
			checked = true;
			check();
		}
	}

	public String getWarningMessage() {
		checkData();
		if (warningMessage == null) {
			warningMessage = "";
		}
		return warningMessage;
	}

	public boolean hasWarnings() {
		checkData();
		return !StringTools.isEmpty(getWarningMessage());
	}
}
