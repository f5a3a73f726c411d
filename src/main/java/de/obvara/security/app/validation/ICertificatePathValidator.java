/*
 * Contract for checking an already built certificate path under the given parameters and reporting
 * the result as a path validation state.
 */
package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.validation.IVSCertificatePath;

/**
 * Validates a certificate path.
 */
public interface ICertificatePathValidator {

	public IVSCertificatePath validateCertificatePath(IX509CertificatePath path, IValidationParameters parameters);

}
