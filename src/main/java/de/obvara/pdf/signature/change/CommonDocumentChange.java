/*
 * Holds a change's type, text and object number, plus a mutable severity that a validator may set.
 * getDescription turns the severity into an info, warning or error message with the same text.
 * Severity starts as error, so an unjudged change reads as an error.
 */
package de.obvara.pdf.signature.change;

import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IValidationMessage;

/**
 * The common part of document changes: type, description, severity (set by the validator that
 * judges the change; 0 not allowed).
 */
public class CommonDocumentChange implements IPDFDocumentChange {

	private final String type;

	private final String text;

	private final int objectNumber;

	private int severity = IValidationMessage.SEVERITY_ERROR;

	public CommonDocumentChange(String type, String text, int objectNumber) {
		this.type = type;
		this.text = text;
		this.objectNumber = objectNumber;
	}

	public IValidationMessage getDescription() {
		// Only info and warning are mapped explicitly; every other value, including 0, yields an
		// error message.
		switch (severity) {
		case IValidationMessage.SEVERITY_INFO:
			return ValidationMessage.createInfo(text);
		case IValidationMessage.SEVERITY_WARNING:
			return ValidationMessage.createWarning(text);
		default:
			return ValidationMessage.createError(text);
		}
	}

	/**
	 * 0 when the change does not concern one indirect object.
	 */
	public int getObjectNumber() {
		return objectNumber;
	}

	public int getSeverity() {
		return severity;
	}

	public String getText() {
		return text;
	}

	public String getType() {
		return type;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	@Override
	public String toString() {
		return type + ": " + text;
	}
}
