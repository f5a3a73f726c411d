package de.obvara.security.certificate;

import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * An X.509 public key certificate.
 */
public interface IX509PublicKeyCertificate extends IX509Certificate {

	/**
	 * The size of the public key in bits (RSA/DSA modulus, EC field size); 0 if unknown.
	 */
	public int getKeyBitSize();

	public PublicKey getPublicKey();

	public X509Certificate toJavaCertificate() throws CertificateException;
}
