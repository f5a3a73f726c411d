package de.obvara.security.app.validation;

import de.obvara.tools.functor.IArgs;

/**
 * Creates the validation context (the validators and services of one validation) for arguments.
 */
public interface IValidationContextFactory {

	public IValidationContext createValidationContext(IArgs args);

}
