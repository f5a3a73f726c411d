/*
 * Validation target for an X.509 certificate, exposing the wrapped certificate as its impl and
 * reading name fields from its subject and issuer distinguished names. Each name getter builds a
 * fresh X500PrincipalInfo from the certificate's principal. When that principal is absent it
 * returns null, except the subject name getter and both common name getters, which return an empty
 * string. The validity dates come straight from the certificate's notBefore and notAfter.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.info.X500PrincipalInfo;
import de.obvara.security.validation.IVTCertificate;

import java.util.Date;

public class VTCertificate implements IVTCertificate {
	/**
	 * Stored without a null check, and nearly every getter dereferences it.
	 */
	private IX509Certificate certificate;

	public VTCertificate(IX509Certificate certificate) {
		this.certificate = certificate;
	}

	public IX509Certificate getCertificate() {
		return certificate;
	}

	@Override
	public String getCountry() {
		X500PrincipalInfo principalInfo = getSubjectPrincipalInfo();
		if (principalInfo == null) {
			return null;
		}
		return principalInfo.getCountry();
	}

	@Override
	public String getEMail() {
		X500PrincipalInfo principalInfo = getSubjectPrincipalInfo();
		if (principalInfo == null) {
			return null;
		}
		return principalInfo.getEMail();
	}

	@Override
	public String getGivenName() {
		X500PrincipalInfo principalInfo = getSubjectPrincipalInfo();
		if (principalInfo == null) {
			return null;
		}
		return principalInfo.getGivenName();
	}

	@Override
	public Object getImpl() {
		return this.getCertificate();
	}

	@Override
	public String getIssuerCommonName() {
		X500PrincipalInfo principalInfo = getIssuerPrincipalInfo();
		if (principalInfo == null) {
			// An absent issuer yields an empty string here, unlike getIssuerName, which yields
			// null.
			return "";
		}
		return principalInfo.getCommonName();
	}

	@Override
	public String getIssuerName() {
		X500PrincipalInfo principalInfo = getIssuerPrincipalInfo();
		if (principalInfo == null) {
			return null;
		}
		return principalInfo.getName();
	}

	public X500PrincipalInfo getIssuerPrincipalInfo() {
		// A new X500PrincipalInfo is built on each call and not cached.
		if (this.getCertificate().getIssuerX500Principal() == null) {
			return null;
		}
		return new X500PrincipalInfo(this.getCertificate()
				.getIssuerX500Principal());
	}

	@Override
	public String getLocality() {
		X500PrincipalInfo principalInfo = getSubjectPrincipalInfo();
		if (principalInfo == null) {
			return null;
		}
		return principalInfo.getLocality();
	}

	@Override
	public String getOrganization() {
		X500PrincipalInfo principalInfo = getSubjectPrincipalInfo();
		if (principalInfo == null) {
			return null;
		}
		return principalInfo.getOrganization();
	}

	@Override
	public String getOrganizationalUnit() {
		X500PrincipalInfo principalInfo = getSubjectPrincipalInfo();
		if (principalInfo == null) {
			return null;
		}
		return principalInfo.getOrganizationalUnit();
	}

	@Override
	public String getState() {
		X500PrincipalInfo principalInfo = getSubjectPrincipalInfo();
		if (principalInfo == null) {
			return null;
		}
		return principalInfo.getState();
	}

	@Override
	public String getSubjectCommonName() {
		X500PrincipalInfo principalInfo = getSubjectPrincipalInfo();
		if (principalInfo == null) {
			// Both subject name getters return an empty string instead of null when the subject
			// principal is missing.
			return "";
		}
		return principalInfo.getCommonName();
	}

	@Override
	public String getSubjectName() {
		X500PrincipalInfo principalInfo = getSubjectPrincipalInfo();
		if (principalInfo == null) {
			return "";
		}
		return principalInfo.getName();
	}

	public X500PrincipalInfo getSubjectPrincipalInfo() {
		// Returns null when the certificate has no subject principal, and the callers in this
		// class turn that into null or an empty string.
		if (this.getCertificate().getSubjectX500Principal() == null) {
			return null;
		}
		return new X500PrincipalInfo(this.getCertificate()
				.getSubjectX500Principal());
	}

	@Override
	public String getSurname() {
		X500PrincipalInfo principalInfo = getSubjectPrincipalInfo();
		if (principalInfo == null) {
			return null;
		}
		return principalInfo.getSurname();
	}

	@Override
	public Date getValidFrom() {
		// Read from the field directly instead of through getCertificate.
		return certificate.getNotBefore();
	}

	@Override
	public Date getValidTo() {
		return certificate.getNotAfter();
	}
}
