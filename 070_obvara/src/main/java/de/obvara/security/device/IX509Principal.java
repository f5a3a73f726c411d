package de.obvara.security.device;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Map;

/**
 * An X.509 based {@link IPrincipal}
 * <p>
 * {@link IX509Principal} is an {@link IPrincipal} with the specialization to
 * provide additional information about the underlying X509 certificate.
 * </p>
 * 
 */
public interface IX509Principal extends IPrincipal {

	/**
	 * A map of the available attribute names (by ITU X.520 definition) and the
	 * language dependent translations. The attribute names are used in
	 * subject/issuer name representation.
	 * 
	 * @return Map of attribute name -> translated label.
	 */
	Map<String, String> getAttributeLabels();

	/**
	 * A brief description of the applications supported by this certificate.
	 * 
	 * @return A <em>brief</em> description.
	 */
	String getCertificateUsageLabel();

	/**
	 * DER encoded representation.
	 * 
	 * @return DER encoded representation of the certificate.
	 * 
	 * @throws CertificateEncodingException
	 */
	byte[] getEncodedCertificate() throws CertificateEncodingException;

	/**
	 * Get the {@link IX509Principal} representing my certificates issuer.
	 * 
	 * @return {@link IX509Principal} representing the certificates issuer.
	 */
	IX509Principal getIssuer();

	/**
	 * The name of this certificates <em>Issuer</em> field.
	 * 
	 * @return The name of this certificates <em>Issuer</em> field.
	 */
	String getIssuerLabel();

	/**
	 * The {@link X509Certificate} backing this instance.
	 * 
	 * @return The {@link X509Certificate} backing this instance.
	 */
	X509Certificate getJavaCertificate();

	/**
	 * A textual representation of the monetary limit for certificate use.
	 * 
	 * @return A textual representation of the monetary limit for certificate
	 *         use.
	 */
	String getMonetaryLimit();

	/**
	 * A textual representation of the certificate serial number
	 * 
	 * @return A textual representation of the certificate serial number
	 */
	String getSerialNumber();

	/**
	 * The name of this certificates <em>Subject</em> field.
	 * 
	 * @return The name of this certificates <em>Subject</em> field.
	 */
	String getSubjectLabel();

	boolean isKeyOwner();
}
