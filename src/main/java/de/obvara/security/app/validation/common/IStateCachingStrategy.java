package de.obvara.security.app.validation.common;

import de.obvara.security.validation.IValidationState;

/**
 * Decides whether a validator may reuse a state computed earlier for the same object instead of
 * validating again.
 */
public interface IStateCachingStrategy {

	/**
	 * @param state
	 *            the earlier state, may be null
	 * @param signatureState
	 *            true for the state of a signature itself (digest and mathematical signature),
	 *            false for the states around it (certificates, timestamps)
	 */
	public boolean isReusable(IValidationState state, boolean signatureState);

}
