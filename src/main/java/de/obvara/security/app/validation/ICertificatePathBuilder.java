package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCertificatePath;

/**
 * Builds the certificate path of a certificate up to a trust anchor.
 */
public interface ICertificatePathBuilder {

	public IVSCertificatePath buildCertificatePath(IX509Certificate certificate, IValidationParameters parameters);

}
