/*
 * Contract that maps one certificate and its validation parameters to that certificate's
 * validation state.
 */
package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCertificate;

/**
 * Validates a certificate (path, validity, revocation).
 */
public interface ICertificateValidator {

	public IVSCertificate validate(IX509Certificate certificate, IValidationParameters parameters);

}
