package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationTarget;

/**
 * An {@link IValidationTarget} that simply wraps the validated object.
 */
public class DefaultValidationTarget implements IValidationTarget {

	private final Object impl;

	public DefaultValidationTarget(Object impl) {
		this.impl = impl;
	}

	@Override
	public Object getImpl() {
		return impl;
	}

	@Override
	public String toString() {
		return String.valueOf(impl);
	}

}
