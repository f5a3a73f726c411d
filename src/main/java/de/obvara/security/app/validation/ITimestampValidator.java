package de.obvara.security.app.validation;

import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.digest.IDigest;

/**
 * Validates a timestamp token against the digest of the stamped data.
 */
public interface ITimestampValidator {

	public IVSTimestamp validate(ITimestampToken timestamp, IDigest digest, IValidationParameters parameters);

}
