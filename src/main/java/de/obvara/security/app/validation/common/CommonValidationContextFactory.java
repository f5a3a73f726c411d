package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationContextDecorator;
import de.obvara.security.app.validation.IValidationContextFactory;
import de.obvara.security.app.validation.ValidationContextDecoratorRegistry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * The base of validation context factories: the context created by the subclass is decorated by
 * every decorator of the {@link ValidationContextDecoratorRegistry}.
 */
public abstract class CommonValidationContextFactory implements IValidationContextFactory {

	protected abstract IValidationContext basicCreateValidationContext(IArgs args);

	@Override
	public IValidationContext createValidationContext(IArgs args) {
		IArgs tempArgs = args == null ? Args.create() : args;
		IValidationContext context = basicCreateValidationContext(tempArgs);
		for (IValidationContextDecorator decorator : ValidationContextDecoratorRegistry.get().getDecorators()) {
			context = decorator.decorate(context, tempArgs);
		}
		return context;
	}

}
