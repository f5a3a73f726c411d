/*
 * Read-only view of a certificate whose getters give the expression language string values. Issuer
 * and subject come from X500Principal.getName() in RFC 2253 form, and the serial number comes from
 * CertificateTools. Alias and usage are given only for public-key certificates and are null
 * otherwise.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

public class X509CertificateResolver {

	final private IX509Certificate certificate;

	public X509CertificateResolver(IX509Certificate certificate) {
		super();
		this.certificate = certificate;
	}

	public String getAlias() {
		if (certificate instanceof IX509PublicKeyCertificate) {
			return ((IX509PublicKeyCertificate) certificate).getAlias();
		}
		return null;
	}

	public IX509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * Throws if the certificate or its issuer principal is null; the same holds for getSubject.
	 */
	public String getIssuer() {
		return certificate.getIssuerX500Principal().getName();
	}

	public String getSerialNumber() {
		return CertificateTools.getSerialNumber(certificate);
	}

	public String getSubject() {
		return certificate.getSubjectX500Principal().getName();
	}

	public String getUsage() {
		if (certificate instanceof IX509PublicKeyCertificate) {
			return ((IX509PublicKeyCertificate) certificate)
					.getCertificateUsage().getName();
		}
		return null;
	}
}
