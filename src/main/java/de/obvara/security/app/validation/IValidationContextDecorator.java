package de.obvara.security.app.validation;

import de.obvara.tools.functor.IArgs;

/**
 * Adds to a validation context (e.g. wraps its validators), depending on the arguments.
 */
public interface IValidationContextDecorator {

	/**
	 * @return the decorated context, or context itself if the arguments ask for nothing
	 */
	public IValidationContext decorate(IValidationContext context, IArgs args);

}
