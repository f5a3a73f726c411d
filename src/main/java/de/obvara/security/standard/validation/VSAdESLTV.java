package de.obvara.security.standard.validation;

import de.obvara.security.validation.IVSAdESLTV;
import de.obvara.security.validation.IValidationTarget;

/**
 * The AdES-LTV rating of a validation state (see {@link IVSAdESLTV}).
 */
public class VSAdESLTV extends CommonValidationState implements IVSAdESLTV {

	public VSAdESLTV(IValidationTarget target, int state) {
		super(target, state);
	}

}
