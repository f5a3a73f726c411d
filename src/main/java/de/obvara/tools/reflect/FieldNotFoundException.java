package de.obvara.tools.reflect;

/**
 * Raised when an object has no value of the requested name.
 */
public class FieldNotFoundException extends FieldException {

	private static final long serialVersionUID = 1L;

	public FieldNotFoundException(Class<?> clazz, String name) {
		super("field '" + name + "' not found in " + clazz.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public FieldNotFoundException(String name) {
		super("field '" + name + "' not found"); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
