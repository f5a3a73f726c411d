package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.message.Message;

import java.util.Date;

/**
 * A simple implementation of {@link IValidationMessage}.
 */
public class ValidationMessage implements IValidationMessage {

	/**
	 * Create an error {@link ValidationMessage}.
	 * 
	 * @param textMessage
	 * 
	 * @return A {@link ValidationMessage}
	 */
	public static IValidationMessage createError(Message textMessage) {
		// Level 0 is what isError tests for. The warning and info factories use 1 and 2.
		return new ValidationMessage(0,
				textMessage);
	}

	/**
	 * Create an error {@link ValidationMessage}.
	 * 
	 * @param textMessage
	 * @param errorCause
	 *            An optional cause of the message (maybe <code>null</code>)
	 * 
	 * @return A {@link ValidationMessage}
	 */
	public static IValidationMessage createError(Message textMessage,
			Throwable errorCause) {
		return new ValidationMessage(0,
				textMessage, errorCause);
	}

	/**
	 * Create an error {@link ValidationMessage}.
	 * 
	 * @param text
	 * 
	 * @return A {@link ValidationMessage}
	 */
	public static IValidationMessage createError(String text) {
		return new ValidationMessage(0, text);
	}

	/**
	 * Create an error {@link ValidationMessage}.
	 * 
	 * @param text
	 * @param errorCause
	 *            An optional cause of the message (maybe <code>null</code>)
	 * 
	 * @return A {@link ValidationMessage}
	 */
	public static IValidationMessage createError(String text,
			Throwable errorCause) {
		return new ValidationMessage(0, text,
				errorCause);
	}

	/**
	 * Create an info {@link ValidationMessage}.
	 * 
	 * @param textMessage
	 * 
	 * @return A {@link ValidationMessage}
	 */
	public static IValidationMessage createInfo(Message textMessage) {
		return new ValidationMessage(2,
				textMessage);
	}

	/**
	 * Create an info {@link ValidationMessage}.
	 * 
	 * @param text
	 * 
	 * @return A {@link ValidationMessage}
	 */
	public static IValidationMessage createInfo(String text) {
		return new ValidationMessage(2, text);
	}

	/**
	 * Create a warning {@link ValidationMessage}.
	 * 
	 * @param textMessage
	 * 
	 * @return A {@link ValidationMessage}
	 */
	public static IValidationMessage createWarning(Message textMessage) {
		return new ValidationMessage(1,
				textMessage);
	}

	/**
	 * Create a warning {@link ValidationMessage}.
	 * 
	 * @param text
	 * 
	 * @return A {@link ValidationMessage}
	 */
	public static IValidationMessage createWarning(String text) {
		return new ValidationMessage(1, text);
	}

	// severity: 0 = error, 1 = warning, 2 = info
	private int level = -1;

	private String text;

	private Message textMessage;

	private Date timestamp;

	/**
	 * errorCause is final and may be null. The Message and String constructors without a cause
	 * pass null.
	 */
	private final Throwable errorCause;

	/**
	 * @param level
	 * @param textMessage
	 */
	public ValidationMessage(int level, Message textMessage) {
		this(level, textMessage, null);
	}

	/**
	 * @param level
	 * @param textMessage
	 * @param errorCause
	 */
	public ValidationMessage(int level, Message textMessage, Throwable errorCause) {
		super();
		this.level = level;
		this.textMessage = textMessage;
		this.errorCause = errorCause;
		// The timestamp is the construction time, not when the text is resolved. setTimestamp can
		// replace it.
		timestamp = DateEnvironment.get().now();
	}

	/**
	 * @param level
	 * @param text
	 */
	public ValidationMessage(int level, String text) {
		this(level, text, null);
	}

	/**
	 * @param level
	 * @param text
	 * @param errorCause
	 */
	public ValidationMessage(int level, String text, Throwable errorCause) {
		super();
		this.level = level;
		this.text = text;
		this.errorCause = errorCause;
		timestamp = DateEnvironment.get().now();
	}

	public Throwable getErrorCause() {
		return errorCause;
	}

	public int getSeverity() {
		return level;
	}

	public String getText() {
		// Text is resolved from textMessage once, on first call, and cached. Later changes in the
		// Message's source are not seen. If both are null, the result is null.
		if (text == null && textMessage != null) {
			text = textMessage.get();
		}
		return text;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public boolean isError() {
		// Only 0, 1 and 2 are recognised. Any other level, such as -1, makes isError, isWarning
		// and isInfo all false.
		return getSeverity() == SEVERITY_ERROR;
	}

	public boolean isInfo() {
		return getSeverity() == SEVERITY_INFO;
	}

	public boolean isWarning() {
		return getSeverity() == SEVERITY_WARNING;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

}
