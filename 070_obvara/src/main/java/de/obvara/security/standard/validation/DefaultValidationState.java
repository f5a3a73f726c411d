/*
 * Creates validation states that have no target. The static factories build a state with result
 * code 3 for invalid or 2 for unknown and add exactly one message. When given text, they wrap it
 * as an error-severity message; when given an IValidationMessage, they add it as is.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.message.Message;

public class DefaultValidationState extends ValidationState {

	public DefaultValidationState() {
		// The cast selects the ValidationState constructor that takes an IValidationTarget when
		// null is passed.
		super((IValidationTarget) null);
	}

	/**
	 * Passes a null target together with the given result code.
	 */
	public DefaultValidationState(int result) {
		super(null, result);
	}

	public static ValidationState createInvalid(Message infoMessage) {
		// Code 3 is what every createInvalid variant uses.
		DefaultValidationState invalid = new DefaultValidationState(3);
		invalid.addMessage(ValidationMessage.createError(infoMessage));
		return invalid;
	}

	public static ValidationState createInvalid(String infoMessage) {
		DefaultValidationState invalid = new DefaultValidationState(3);
		invalid.addMessage(ValidationMessage.createError(infoMessage));
		return invalid;
	}

	public static ValidationState createInvalid(IValidationMessage msg) {
		DefaultValidationState invalid = new DefaultValidationState(3);
		invalid.addMessage(msg);
		return invalid;
	}

	public static ValidationState createUnknown(Message infoMessage) {
		// Unknown states built from text still carry an error-severity message, the same as
		// invalid ones; only the result code differs.
		DefaultValidationState unknown = new DefaultValidationState(2);
		unknown.addMessage(ValidationMessage.createError(infoMessage));
		return unknown;
	}

	public static ValidationState createUnknown(String infoMessage) {
		DefaultValidationState unknown = new DefaultValidationState(2);
		unknown.addMessage(ValidationMessage.createError(infoMessage));
		return unknown;
	}

	public static ValidationState createUnknown(IValidationMessage msg) {
		DefaultValidationState unknown = new DefaultValidationState(2);
		unknown.addMessage(msg);
		return unknown;
	}

}
