package de.obvara.tools.component;

/**
 * A {@link ComponentException} wrapping a failure of the component's own work; the cause is that
 * failure.
 */
public class ComponentTargetException extends ComponentException {

	private static final long serialVersionUID = 1L;

	public ComponentTargetException(String message, Throwable cause) {
		super(message, cause);
	}

	public ComponentTargetException(Throwable cause) {
		super(cause);
	}

}
