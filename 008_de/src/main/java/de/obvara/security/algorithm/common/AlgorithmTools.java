package de.obvara.security.algorithm.common;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.validation.IValidator;
import de.obvara.tools.validation.ValidationResult;

import java.util.logging.Logger;

/**
 * Static helpers that wrap an algorithm descriptor in a validation result. Expiry is checked only
 * for the QES_SigG profile.
 */
public class AlgorithmTools {

	private static final Logger Log = PACKAGE.Log;

	/**
	 * Convenience method for checking a digest algorithm for restrictions.
	 * 
	 * @param profile
	 *            The profile defining the restrictions. Only the SigG profile
	 *            checks for weak algorithms.
	 * @param digestAlgorithmName
	 *            The digest algorithm.
	 * @return A validation result that signals a warning if expired.
	 */
	public static ValidationResult checkForWeakHashAlgorithm(CommonPKIProfile profile,
			String digestAlgorithmName) {
		DigestAlgorithm digestAlgorithm = new DigestAlgorithm(
				digestAlgorithmName);
		// Any profile other than QES_SigG yields a plain result carrying the descriptor, with no
		// warning added.
		if (profile == CommonPKIProfile.QES_SigG) {
			IValidator validator = new WeakDigestAlgorithmValidator();
			return validator.validate(digestAlgorithm);
		}
		return new ValidationResult(digestAlgorithm);
	}

	/**
	 * Checks if the signature algorithm with key size of the certificate may be
	 * regarded as weak. If the algorithm is weak, a {@link ValidationResult}
	 * will be created signalling a warning, encoding the algorithm and keys
	 * size and a message which shows the corresponding expiration date from
	 * SigG. Otherwise a validation result regarded as valid and encodes the
	 * algorithm parameters.
	 * 
	 * @param profile
	 * @param certificate
	 * @return The validation result
	 */
	public static ValidationResult checkForWeakSignatureAlgorithm(
			CommonPKIProfile profile, IX509PublicKeyCertificate certificate) {
		SignatureAlgorithm signatureAlgorithm = new SignatureAlgorithm(
				certificate);
		// Same profile rule as for digests. The key bit size is read from the certificate once,
		// when the descriptor is built.
		if (profile == CommonPKIProfile.QES_SigG) {
			IValidator validator = new WeakSignatureAlgorithmValidator();
			return validator.validate(signatureAlgorithm);
		}
		return new ValidationResult(signatureAlgorithm);
	}

	private static ValidationResult createTestResult(Object paramObj) {
		ValidationResult validationResult = new ValidationResult(paramObj);
		validationResult.addWarning("take care", paramObj);
		return validationResult;
	}

	private AlgorithmTools() {
		// hidden
	}
}
