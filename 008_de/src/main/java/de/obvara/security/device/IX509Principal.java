/*
 * Extends IPrincipal with the principal's X.509 certificate in Java, encoded and library form, its
 * issuer principal, and display labels for subject, issuer, usage and attributes.
 */
package de.obvara.security.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Map;

public interface IX509Principal extends IPrincipal {

	public Map<String, String> getAttributeLabels();

	public String getCertificateUsageLabel();

	/**
	 * Throws CertificateEncodingException when the certificate cannot be encoded.
	 */
	public byte[] getEncodedCertificate() throws CertificateEncodingException;

	public IX509Principal getIssuer();

	public String getIssuerLabel();

	public X509Certificate getJavaCertificate();

	/**
	 * The certificate of the principal.
	 */
	public IX509PublicKeyCertificate getX509PublicKeyCertificate();

	public String getMonetaryLimit();

	public String getSerialNumber();

	public String getSubjectLabel();

	public boolean isKeyOwner();

	public boolean isKeyUsage(String usage);

	public boolean isQualified();

}
