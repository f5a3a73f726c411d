package de.obvara.security.certificate;

import java.util.List;

/**
 * An interface representing a certificate path.
 * 
 * A certificate path is a list of certificates that starts at a specific (leaf)
 * end entity certificate and ends at a specific trust root certificate.
 * 
 */
public interface IX509CertificatePath {

	/**
	 * Positions run in path order, from the leaf certificate towards the trust root.
	 */
	public IX509Certificate getCertificate(int pos);

	/**
	 * The certificate in this path that issued <code>certificate</code>.
	 * 
	 * @return The issuer certificate.
	 */
	public IX509PublicKeyCertificate getIssuerCertificate(
			IX509Certificate certificate);

	/**
	 * The leaf certificate of this path.
	 * 
	 * @return The leaf certificate.
	 */
	public IX509Certificate getLeafCertificate();

	/**
	 * The certificates in path order, with the leaf first.
	 */
	public List<IX509Certificate> getPath();

	/**
	 * The number of certificates in the path.
	 */
	public int size();

}
