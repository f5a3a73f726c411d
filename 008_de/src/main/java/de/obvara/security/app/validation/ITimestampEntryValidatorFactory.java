package de.obvara.security.app.validation;

import de.obvara.tools.functor.IArgs;

/**
 * Creates a timestamp entry validator configured from the args.
 */
public interface ITimestampEntryValidatorFactory {
	public ITimestampEntryValidator createValidator(IArgs args);
}
