package de.obvara.security.certificate;

import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

/**
 * An X.509 public key certificate.
 */
public interface IX509PublicKeyCertificate extends IX509Certificate {

	/**
	 * The path length constraint of a CA certificate (Integer.MAX_VALUE if unlimited); -1 if the
	 * certificate is no CA certificate.
	 */
	public int getBasicConstraints();

	/**
	 * The usage given by the key usage bits, qualified ({@link CertificateUsage#QUALIFIER_QC})
	 * for a qualified certificate; {@link CertificateUsage#UNKNOWN} without key usage.
	 */
	public CertificateUsage getCertificateUsage();

	/**
	 * The OIDs of the extended key usage extension; null if it has none.
	 */
	public List<String> getExtendedKeyUsage() throws CertificateParsingException;

	/**
	 * As {@link X509Certificate#getIssuerAlternativeNames()}: entries of type and name; null if
	 * none.
	 */
	public Collection<List<?>> getIssuerAlternativeNames() throws CertificateParsingException;

	/**
	 * The size of the public key in bits (RSA/DSA modulus, EC field size); 0 if unknown.
	 */
	public int getKeyBitSize();

	/**
	 * The key usage bits (X.509 order, at least nine); null if the certificate has no key usage.
	 */
	public boolean[] getKeyUsage();

	public PublicKey getPublicKey();

	public Collection<List<?>> getSubjectAlternativeNames() throws CertificateParsingException;

	public boolean[] getSubjectUniqueID();

	/**
	 * The subject directory attributes (e.g. date of birth); none if the certificate has none.
	 */
	public IX509Attribute[] getX509Attributes();

	public X509Certificate toJavaCertificate() throws CertificateException;

	/**
	 * The name of the certificate in its store (e.g. a key store alias); null if none.
	 */
	public String getAlias();
}
