package de.obvara.security.ocsp;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.io.IOException;
import java.security.cert.X509Extension;
import java.util.Date;

/**
 * Read-only view of a basic OCSP response; the X509Extension methods expose its response-level
 * extensions.
 */
public interface IOCSPResponse extends X509Extension {

	/**
	 * Get the ASN1 encoded representation of {@link IOCSPResponse}.
	 * 
	 * @return The ASN1 encoded data.
	 * @throws IOException
	 *             If the encoding fails.
	 */
	public byte[] getEncoded() throws IOException;

	public Date getProducedAt();

	public String getReponderId();

	public byte[] getSignature();

	/**
	 * The returned name may differ in form between responses, so compare algorithms with care.
	 */
	public String getSignatureAlgorithm();

	/**
	 * {@link IOCSPSingleResult} for certificate
	 */
	public IOCSPSingleResult getSingleResult(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate);

	public int getVersion();
}
