/*
 * Checked exception whose four constructors pass an optional message and cause unchanged to
 * Exception, so callers must catch or declare it.
 */
package de.obvara.tools.infoset;

/**
 * Writing an object to an {@link IElement} failed.
 */
public class ElementSerializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ElementSerializationException() {
		super();
	}

	public ElementSerializationException(String message) {
		super(message);
	}

	public ElementSerializationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ElementSerializationException(Throwable cause) {
		super(cause);
	}
}
