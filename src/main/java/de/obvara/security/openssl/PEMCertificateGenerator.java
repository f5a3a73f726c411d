/*
 * Lets a PEM writer emit an X.509 certificate. generate wraps the certificate's DER encoding in a
 * PEM object of type CERTIFICATE, and an encoding failure becomes the PEM generation exception.
 */
package de.obvara.security.openssl;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.util.io.pem.PemGenerationException;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemObjectGenerator;

/**
 * Writes a certificate as PEM object "CERTIFICATE".
 */
public class PEMCertificateGenerator implements PemObjectGenerator {

	private final X509Certificate certificate;

	public PEMCertificateGenerator(X509Certificate certificate) {
		this.certificate = certificate;
	}

	@Override
	public PemObject generate() throws PemGenerationException {
		try {
			return new PemObject("CERTIFICATE", certificate.getEncoded());
		} catch (CertificateEncodingException e) {
			// The cause is kept, so callers can see the underlying encoding error.
			throw new PemGenerationException("can't encode certificate: " + e.getMessage(), e);
		}
	}
}
