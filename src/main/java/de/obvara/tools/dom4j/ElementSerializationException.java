/*
 * The three constructors take a message, a cause, or both; being a checked Exception, it must be
 * caught or declared.
 */
package de.obvara.tools.dom4j;

/**
 * Writing an object to a dom4j element failed.
 */
public class ElementSerializationException extends Exception {

	private static final long serialVersionUID = 1L;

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
