/*
 * The three constructors take a message, a cause, or both; being a checked Exception, it must be
 * caught or declared.
 */
package de.obvara.tools.dom4j;

/**
 * Configuring an object from a dom4j element failed.
 */
public class ElementConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ElementConfigurationException(String message) {
		super(message);
	}

	public ElementConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ElementConfigurationException(Throwable cause) {
		super(cause);
	}
}
