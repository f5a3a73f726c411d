/*
 * Reads certificates and CRLs from streams, byte arrays or existing Java objects. Each byte array
 * default wraps the data in a ByteArrayInputStream and delegates to the matching stream method, so
 * an implementation supplies only the stream and Java object variants.
 */
package de.obvara.security.certificate;

import de.obvara.security.crl.IX509CRL;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

/**
 * Reads certificates and CRLs into their {@link IX509Certificate} and {@link IX509CRL} form.
 */
public interface IX509CertificateFactory {

	public IX509AttributeCertificate createAttributeCertificate(InputStream in) throws CertificateException;

	/**
	 * A public key certificate, or else an attribute certificate.
	 */
	public IX509Certificate createCertificate(InputStream in) throws CertificateException;

	/**
	 * A null array fails with a NullPointerException in the ByteArrayInputStream constructor,
	 * before any parsing starts.
	 */
	public default IX509Certificate createCertificate(byte[] data) throws CertificateException {
		return createCertificate(new ByteArrayInputStream(data));
	}

	public IX509CRL createCRL(InputStream in) throws CRLException;

	public default IX509CRL createCRL(byte[] data) throws CRLException {
		return createCRL(new ByteArrayInputStream(data));
	}

	public IX509CRL createCRL(X509CRL x509CRL);

	public IX509PublicKeyCertificate createPublicKeyCertificate(InputStream in) throws CertificateException;

	public default IX509PublicKeyCertificate createPublicKeyCertificate(byte[] data) throws CertificateException {
		return createPublicKeyCertificate(new ByteArrayInputStream(data));
	}

	public IX509PublicKeyCertificate createPublicKeyCertificate(X509Certificate x509Certificate);
}
