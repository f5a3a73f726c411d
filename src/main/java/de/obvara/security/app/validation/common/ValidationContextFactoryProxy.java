package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationContextFactory;
import de.obvara.tools.functor.IArgs;

/**
 * A validation context factory that creates its contexts by another factory; subclasses adapt
 * the arguments or wrap the context.
 */
public class ValidationContextFactoryProxy extends CommonValidationContextFactory {

	private final IValidationContextFactory basicValidationContextFactory;

	public ValidationContextFactoryProxy(IValidationContextFactory basicValidationContextFactory) {
		this.basicValidationContextFactory = basicValidationContextFactory;
	}

	@Override
	protected IValidationContext basicCreateValidationContext(IArgs args) {
		return createBasicValidationContext(args);
	}

	/**
	 * The context of the proxied factory.
	 */
	protected IValidationContext createBasicValidationContext(IArgs args) {
		return basicValidationContextFactory.createValidationContext(args);
	}


}
