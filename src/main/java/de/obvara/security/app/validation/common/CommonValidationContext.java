package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * Base of validation contexts: holds the arguments the context was created with.
 */
public abstract class CommonValidationContext implements IValidationContext {

	private IArgs args;

	@Override
	public IArgs getArgs() {
		if (args == null) {
			args = Args.create();
		}
		return args;
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

}
