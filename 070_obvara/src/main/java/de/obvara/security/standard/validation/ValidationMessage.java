/*
 * A validation message with a severity level, a creation time and a text. The text is given either
 * as a plain string or as a Message that is resolved on first read. The static factories set the
 * level to 0, 1 or 2 for error, warning and info.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.message.Message;

import java.util.Date;

public class ValidationMessage implements IValidationMessage {

	// severity levels: 0 = error, 1 = warning, 2 = info

	public static IValidationMessage createInfo(String message) {
		return new ValidationMessage(2, message);
	}

	public static IValidationMessage createInfo(Message message) {
		return new ValidationMessage(2, message);
	}

	public static IValidationMessage createWarning(String message) {
		return new ValidationMessage(1, message);
	}

	public static IValidationMessage createWarning(Message message) {
		return new ValidationMessage(1, message);
	}

	public static IValidationMessage createError(String message) {
		return new ValidationMessage(0, message);
	}

	public static IValidationMessage createError(Message message) {
		return new ValidationMessage(0, message);
	}

	/**
	 * -1 matches none of the three levels used by the factories, and both constructors overwrite
	 * it.
	 */
	private int level = -1;

	private String text;

	private Message textMessage;

	private Date timestamp;

	public ValidationMessage(int level, String message) {
		this.level = level;
		this.text = message;
		// The timestamp is the construction time unless it is replaced through setTimestamp.
		this.timestamp = new Date();
	}

	public ValidationMessage(int level, Message message) {
		this.level = level;
		this.textMessage = message;
		this.timestamp = new Date();
	}

	@Override
	public int getSeverity() {
		return this.level;
	}

	@Override
	public String getText() {
		// A Message is resolved once and cached in text, and a string given to the constructor is
		// returned as it is.
		if (text == null && textMessage != null) {
			text = textMessage.get();
		}
		return this.text;
	}

	@Override
	public boolean isError() {
		return getSeverity() == SEVERITY_ERROR;
	}

	@Override
	public boolean isInfo() {
		return getSeverity() == SEVERITY_INFO;
	}

	@Override
	public boolean isWarning() {
		return getSeverity() == SEVERITY_WARNING;
	}

	@Override
	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
}
