package de.obvara.security.app.validation;

import de.obvara.security.validation.IValidationState;

/**
 * Reviews the validation state of an object against further rules (a signature policy, the
 * AdES-LTV rating, ...) and returns the state, amended or replaced.
 */
public interface IReviewer<E, S extends IValidationState> {

	/**
	 * @param state
	 *            the state so far, may be null
	 */
	public S review(E object, S state, IValidationParameters parameters);

}
