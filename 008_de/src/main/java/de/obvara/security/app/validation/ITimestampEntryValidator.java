/*
 * Contract for validating one timestamp entry against a digest and parameters. The container
 * validator calls it once for each timestamp entry.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.tools.digest.IDigest;

public interface ITimestampEntryValidator {
	public IVSTimestampEntry validate(ITimestampEntry timestampEntry, IDigest digest, IValidationParameters parameters);
}
