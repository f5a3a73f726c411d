/*
 * Lets an implementor inspect a certificate with its validation state and parameters and return
 * the resulting IVSCertificate.
 */
package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCertificate;

public interface ICertificateReviewer {

	public IVSCertificate reviewCertificate(
			IX509Certificate certificate, IVSCertificate vsCertificate,
			IValidationParameters validationParameters);

}
