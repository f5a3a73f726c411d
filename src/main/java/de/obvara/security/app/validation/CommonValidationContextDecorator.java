package de.obvara.security.app.validation;

import de.obvara.tools.functor.IArgs;

/**
 * The base of validation context decorators: {@link #decorate(IValidationContext, IArgs)}
 * decorates always; subclasses may decide by the arguments first.
 */
public abstract class CommonValidationContextDecorator implements IValidationContextDecorator {

	protected abstract IValidationContext basicDecorate(IValidationContext context, IArgs args);

	@Override
	public IValidationContext decorate(IValidationContext context, IArgs args) {
		return basicDecorate(context, args);
	}

}
