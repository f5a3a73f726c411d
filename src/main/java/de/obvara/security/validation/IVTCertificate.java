/*
 * Describes a certificate that is the target of a validation, offering the certificate itself plus
 * its subject and issuer name parts and its validity period as separate values, ready for display.
 */
package de.obvara.security.validation;

import de.obvara.security.certificate.IX509Certificate;

import java.util.Date;

/**
 * A certificate as validation target, with its subject and issuer name parts for display.
 */
public interface IVTCertificate extends IValidationTarget {

	public IX509Certificate getCertificate();

	public String getCountry();

	public String getEMail();

	public String getGivenName();

	public String getIssuerCommonName();

	public String getIssuerName();

	public String getLocality();

	public String getOrganization();

	public String getOrganizationalUnit();

	public String getState();

	public String getSubjectCommonName();

	public String getSubjectName();

	public String getSurname();

	public Date getValidFrom();

	public Date getValidTo();

}
