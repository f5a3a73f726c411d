package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.tools.functor.IArgs;

/**
 * A factory to generate a "default" signature entry validator
 * <p>
 */
public interface ISignatureEntryValidatorFactory {

	/**
	 * Creates a validator that may depend on the entry and the args.
	 */
	public ISignatureEntryValidator createValidator(ISignatureEntry entry,
			IArgs args);
}
