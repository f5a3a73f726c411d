package de.obvara.security.app.validation;

import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.validation.IExtendedValidationData;

import java.util.Date;
import java.util.Set;

public interface IValidationParameters {

	/**
	 * The additional set of certificates used for validation of certificate
	 * paths.
	 */
	public ICertificateProvider getAdditionalCerts();

	/**
	 * The list of locally trusted or anchored certificates used for validation
	 * of certificate paths.
	 */
	public ICertificateProvider getTrustedCerts();

	/**
	 * return: The date of validation or avalidation
	 */
	public Date getDateToTest();

	/**
	 * ValidationParameters never returns null here; an unset value becomes an empty mutable set.
	 */
	public Set getInitialPolicies();

	public int getKeyPurpose();

	public Set getExtendedKeyUsageIDs();
	
	public ICRLProvider getCRLProvider();

	public IExtendedValidationData getExtendedValidationData();
	
	public int getDepth();
 
	/**
	 * ValidationParameters derives a default from whether a test date was set explicitly.
	 */
	public EnumValidityModel getValidityModel();
}
