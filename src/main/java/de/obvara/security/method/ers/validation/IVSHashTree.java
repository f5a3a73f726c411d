package de.obvara.security.method.ers.validation;

import de.obvara.security.validation.IValidationState;

/**
 * State of the reduced hash tree of an archive time stamp.
 */
public interface IVSHashTree extends IValidationState {

	public String getDigestAlgorithm();

}
