package de.obvara.security.certificate.creation;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

/**
 * Signs the to-be-signed part of a new certificate.
 */
public interface ICertificateSigner {

	/**
	 * The issuer's certificate path, the issuer first; null or empty for a self-signed certificate.
	 */
	public IX509PublicKeyCertificate[] getCertificatePath();

	/**
	 * The key algorithm of the signing key, e.g. "RSA" or "EC".
	 */
	public String getEncryptionAlgorithmName();

	/**
	 * The signature value for data, the DER encoded DigestInfo of the to-be-signed part.
	 */
	public byte[] sign(byte[] data) throws CertificateSignerException;
}
