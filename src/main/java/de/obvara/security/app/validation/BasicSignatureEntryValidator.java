package de.obvara.security.app.validation;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * The base of signature entry validators that check a signature's own data (digest and
 * mathematical signature); the arguments configure the validation.
 */
public abstract class BasicSignatureEntryValidator implements ISignatureEntryValidator {

	private IArgs args = Args.create();

	public IArgs getArgs() {
		return args;
	}

	public void setArgs(IArgs args) {
		this.args = args == null ? Args.create() : args;
	}

}
