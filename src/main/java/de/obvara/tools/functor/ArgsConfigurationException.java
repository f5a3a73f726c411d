/*
 * Checked exception whose constructors hand an optional message and cause straight to Exception,
 * so callers must catch or declare it.
 */
package de.obvara.tools.functor;

/**
 * Configuring an object from an {@link IArgs} failed.
 */
public class ArgsConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ArgsConfigurationException() {
		super();
	}

	public ArgsConfigurationException(String message) {
		super(message);
	}

	public ArgsConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ArgsConfigurationException(Throwable cause) {
		super(cause);
	}
}
