package de.obvara.security.app.validation;

import de.obvara.security.signature.ITimestampEntry;
import de.obvara.tools.functor.IArgs;

/**
 * Creates a timestamp entry validator configured from the args.
 */
public interface ITimestampEntryValidatorFactory {
	public default ITimestampEntryValidator createValidator(IArgs args) {
		return createValidator(null, args);
	}

	/**
	 * A validator for the given entry (null: for any timestamp entry).
	 */
	public ITimestampEntryValidator createValidator(ITimestampEntry entry, IArgs args);
}
