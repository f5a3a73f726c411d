/*
 * Decorates a timestamp validator. The wrapped validator checks the timestamp token against the
 * digest, and the resulting state passes through the inherited review step before it is returned.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ITimestampReviewer;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.digest.IDigest;

public class DecoratedTimestampValidator
		extends
		DecoratedValidator<ITimestamp, IVSTimestamp, ITimestampValidator, ITimestampReviewer>
		implements ITimestampValidator {

	public DecoratedTimestampValidator(ITimestampValidator basicValidator) {
		super(basicValidator);
	}

	@Override
	public IVSTimestamp validate(ITimestampToken timestamp, IDigest digest,
			IValidationParameters parameters) {
		IVSTimestamp state = getBasicValidator().validate(timestamp, digest,
				parameters);
		// Review receives the token, the state and the parameters, but not the digest.
		return review(timestamp, state, parameters);
	}

}
