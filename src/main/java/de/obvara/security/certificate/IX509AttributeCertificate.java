package de.obvara.security.certificate;

/**
 * An X.509 attribute certificate (RFC 5755).
 */
public interface IX509AttributeCertificate extends IX509Certificate {

	/**
	 * The issuer (its name, and issuer and serial number where given).
	 */
	public IX509CertificateReference getIssuer();

	/**
	 * The holder: its public key certificate (issuer and serial number) and/or its name.
	 */
	public IX509CertificateReference getSubject();

	/**
	 * The attributes the certificate attests.
	 */
	public IX509Attribute[] getX509Attributes();

	/**
	 * True if <code>certificate</code> is the holder of this attribute certificate (by issuer
	 * and serial number, else by name).
	 */
	public default boolean match(IX509PublicKeyCertificate certificate) {
		return certificate != null && CertificateTools.isHolder(this, certificate);
	}
}
