package de.obvara.tools.component;

/**
 * Raised unchecked when a component fails in its life cycle, for example while starting or
 * initializing.
 */
public class ComponentException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ComponentException(String message) {
		super(message);
	}

	public ComponentException(String message, Throwable cause) {
		super(message, cause);
	}

	public ComponentException(Throwable cause) {
		super(cause);
	}

}
