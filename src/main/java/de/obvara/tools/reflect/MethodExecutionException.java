package de.obvara.tools.reflect;

/**
 * Raised when a method invoked by name was found but failed; the cause is the failure.
 */
public class MethodExecutionException extends MethodException {

	private static final long serialVersionUID = 1L;

	public MethodExecutionException(String name, Throwable cause) {
		super("method '" + name + "' failed: " + cause.getMessage(), cause); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
