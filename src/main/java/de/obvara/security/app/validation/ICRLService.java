package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.validation.IVSCRL;

/**
 * Checks the revocation state of a certificate against CRLs.
 */
public interface ICRLService {

	public IVSCRL validateCertificate(IX509Certificate certificate, IX509CertificatePath certificatePath,
			IValidationParameters parameters);

}
