package de.obvara.security.ssl;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.validation.IVSCertificate;

import java.security.cert.CertificateException;

/**
 * The trust manager of {@link DefaultTrustManagerProvider}: it trusts a path whose validation is
 * valid and rejects any other.
 */
public class DefaultTrustManager extends CommonTrustManager {

	@Override
	protected void acceptCertificate(IX509PublicKeyCertificate[] path, IVSCertificate certificateState)
			throws CertificateException {
		if (certificateState == null || !certificateState.isValid()) {
			throw new CertificateException("certificate path of '" + path[0].getSubjectX500Principal() + "' is not trusted"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
