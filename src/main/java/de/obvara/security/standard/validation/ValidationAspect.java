package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationState;

/**
 * An additional, typed sub state attached to a validation state (e.g. the AdES-LTV rating of a
 * signature entry, keyed by IVSAdESLTV.class).
 */
public class ValidationAspect {

	static public <T extends IValidationState> ValidationAspect with(Class<T> type, T state) {
		return new ValidationAspect(type, state);
	}

	private final Class<? extends IValidationState> type;

	private final IValidationState state;

	protected ValidationAspect(Class<? extends IValidationState> type, IValidationState state) {
		this.type = type;
		this.state = state;
	}

	public IValidationState getState() {
		return state;
	}

	public Class<? extends IValidationState> getType() {
		return type;
	}

	@Override
	public String toString() {
		return type.getSimpleName() + "=" + state;
	}

}
