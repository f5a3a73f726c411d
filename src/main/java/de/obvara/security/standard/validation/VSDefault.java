package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationTarget;

/**
 * A validation state without a specific target or data of its own.
 */
public class VSDefault extends CommonValidationState {

	public VSDefault(int state) {
		super((IValidationTarget) null, state);
	}

}
