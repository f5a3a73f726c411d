/*
 * Adds a warning to a validation result when the current time from DateEnvironment is after the
 * SigG expiration date for the digest algorithm's name. basicValidate casts the checked object and
 * passes it to checkDigestAlgorithm. A null algorithm or null name adds nothing. The warning text
 * comes from the message bundle, filled with the name and the short-format expiry date.
 */
package de.obvara.security.algorithm.common;

import de.obvara.security.standard.validation.commonpki.SigGDates;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.validation.CommonValidator;
import de.obvara.tools.validation.ValidationResult;

import java.text.DateFormat;
import java.util.Date;

/**
 * Validation rules for restricted digest algorithms.
 * 
 */
public class WeakDigestAlgorithmValidator extends CommonValidator {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.obvara.tools.validation.CommonValidator#basicValidate(de.obvara.tools.validation.ValidationResult,
	 *      java.lang.Object)
	 */
	@Override
	protected void basicValidate(ValidationResult result, Object paramObj) {
		// The cast throws ClassCastException if the object is not a DigestAlgorithm.
		checkDigestAlgorithm(result, (DigestAlgorithm) paramObj);
	}

	protected void checkDigestAlgorithm(ValidationResult result,
			DigestAlgorithm digestAlgorithm) {
		if (digestAlgorithm != null && digestAlgorithm.getName() != null) {
			Date now = DateEnvironment.get().now();
			Date expireDate = SigGDates
					.getExpirationDateForDigestAlgorithm(digestAlgorithm
							.getName());
			// The check is strictly after, so no warning is added at the expiry instant itself.
			if (now.after(expireDate)) {
				result.addWarning(Msg.getString(
						"WeakDigestAlgorithmValidator.WarningWeakDigestAlgorithm",
						new Object[] {
								digestAlgorithm.getName(),
								DateFormat.getDateInstance(DateFormat.SHORT).format(expireDate) }),
						null);
			}

		}
	}
}
