package de.obvara.security.app.validation;

import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.standard.validation.VSTimestampEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.tools.digest.IDigest;

/**
 * Validates a timestamp entry: its token is checked against the given digest by the timestamp
 * validator of the current validation context.
 */
public class BasicTimestampEntryValidator implements ITimestampEntryValidator {

	@Override
	public IVSTimestampEntry validate(ITimestampEntry timestampEntry, IDigest digest,
			IValidationParameters parameters) {
		IVSTimestamp timestampState = ValidationContext.get().getTimestampValidator()
				.validate(timestampEntry.getTimestamp(), digest, parameters);
		VSTimestampEntry entryState = new VSTimestampEntry(timestampEntry);
		entryState.setTimestampState(timestampState);
		return entryState;
	}

}
