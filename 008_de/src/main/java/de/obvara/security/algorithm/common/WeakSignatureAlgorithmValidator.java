/*
 * Adds a warning when the current time from DateEnvironment is after the SigG expiration date for
 * the key size of an RSA or EC/ECDSA signature algorithm. basicValidate casts the checked object
 * to SignatureAlgorithm and delegates to checkEncryptionAlgorithm. A null algorithm or null name
 * adds nothing. The warning text from the message bundle carries the name, the key bit size and
 * the short-format expiry date.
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
 * Validation rules for restricted signature algorithms.
 * 
 */

public class WeakSignatureAlgorithmValidator extends CommonValidator {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.obvara.tools.validation.CommonValidator#basicValidate(de.obvara.tools.validation.ValidationResult,
	 *      java.lang.Object)
	 */
	@Override
	protected void basicValidate(ValidationResult result, Object paramObj) {
		checkEncryptionAlgorithm(result, (SignatureAlgorithm) paramObj);
	}

	protected void checkEncryptionAlgorithm(ValidationResult result,
			SignatureAlgorithm signatureAlgorithm) {
		if (signatureAlgorithm != null && signatureAlgorithm.getName() != null) {
			Date expireDate = null;
			// The name is compared exactly. The certificate constructor sets it to the public
			// key's algorithm, such as "RSA", so a full name like "SHA256withRSA" selects no date.
			if (SignatureAlgorithm.JCA_RSA.equals(signatureAlgorithm.getName())) {
				expireDate = SigGDates
						.getExpirationDateForRSAKeySize(signatureAlgorithm
								.getKeyBitSize());
			} else if (SignatureAlgorithm.JCA_ECDSA.equals(signatureAlgorithm
					.getName())
					|| SignatureAlgorithm.JCA_EC.equals(signatureAlgorithm
							.getName())) {
				// Both "ECDSA" and the general "EC" key name use the ECDSA key-size dates.
				expireDate = SigGDates
						.getExpirationDateForECDSAKeySize(signatureAlgorithm
								.getKeyBitSize());
			} else {
				// Any other key type, for example "DSA", returns without a warning.
				return;
			}

			Date now = DateEnvironment.get().now();
			// The check is strictly after, so reaching the expiry instant exactly does not yet
			// warn.
			if (now.after(expireDate)) {
				result.addWarning(Msg.getString(
						"WeakSignatureAlgorithmValidator.WarningWeakSignatureAlgorithm",
						new Object[] {
								signatureAlgorithm.getName(),
								signatureAlgorithm.getKeyBitSize(),
								DateFormat.getDateInstance(DateFormat.SHORT).format(expireDate) }),
						null);
			}

		}
	}
}
