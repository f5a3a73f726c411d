package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.validation.IVSOCSP;

/**
 * Checks the revocation state of a certificate by OCSP.
 */
public interface IOCSPService {

	public IVSOCSP validateCertificate(IX509Certificate certificate, IX509CertificatePath certificatePath,
			IValidationParameters parameters);

}
