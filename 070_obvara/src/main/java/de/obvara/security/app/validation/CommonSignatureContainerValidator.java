package de.obvara.security.app.validation;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * A super class for Signature validator implementations.
 * 
 */
abstract public class CommonSignatureContainerValidator implements
		ISignatureContainerValidator {

	private IArgs args;

	/**
	 * Returns null here; subclasses that validate entries override it.
	 */
	protected ISignatureEntryValidator createSignatureEntryValidator() {
		return null;
	}

	/**
	 * Arguments for the validators this one creates (never null).
	 */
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
