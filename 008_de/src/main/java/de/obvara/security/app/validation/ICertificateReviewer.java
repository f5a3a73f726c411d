package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCertificate;

/**
 * An interface to define a certificate validator.
 */
public interface ICertificateReviewer
		extends
		IReviewer<IX509Certificate, IVSCertificate> {
}
