package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.standard.validation.VSCertificate;

import java.util.Set;

/**
 * A checker may have any algorithm to check if a certificate and it's extensions
 * is verified.
 * It must set an error message at the {@link VSCertificate}-Object.
 *
 */
public interface ICertificateChecker {

	/**
	 * Reports its result by updating vsCertificate, not by a return value.
	 */
	public void checkCertificate(IX509Certificate certificate,
			IValidationParameters params, Set<String> availablePolicies,
			VSCertificate vsCertificate);
}
