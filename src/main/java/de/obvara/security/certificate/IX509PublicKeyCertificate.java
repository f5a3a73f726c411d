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

	/**
	 * The subject directory attributes (e.g. date of birth); none if the certificate has none.
	 */
	public IX509Attribute[] getX509Attributes();

	public X509Certificate toJavaCertificate() throws CertificateException;
}
