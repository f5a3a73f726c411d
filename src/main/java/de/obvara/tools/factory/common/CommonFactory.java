package de.obvara.tools.factory.common;

/**
 * Base of factories in the older package; the same as {@link de.obvara.tools.factory.CommonFactory}.
 */
public abstract class CommonFactory<T> extends de.obvara.tools.factory.CommonFactory<T> {

	protected CommonFactory() {
		super();
	}

}
