/*
 * String constants for the kind of form field a change concerns, as returned by
 * HistoryTools.formType. The private constructor keeps the class from being instantiated.
 */
package de.obvara.pdf.signature.change;

/**
 * The kinds of form fields a change concerns.
 */
public class FormChangeType {

	static public final String TYPE_SIGNATURE = "signature";

	static public final String TYPE_TIMESTAMP = "timestamp";

	static public final String TYPE_TEXT = "text";

	static public final String TYPE_BUTTON = "button";

	static public final String TYPE_CHOICE = "choice";

	static public final String TYPE_UNKNOWN = "unknown";

	private FormChangeType() {
	}
}
