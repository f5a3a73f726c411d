package de.obvara.tools.factory;

/**
 * Base of factories; the id is the class name.
 */
public abstract class CommonFactory<T> implements IFactory<T> {

	protected CommonFactory() {
		super();
	}

	public String getId() {
		return getClass().getName();
	}

	@Override
	public String toString() {
		return "factory '" + getId() + "'"; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
