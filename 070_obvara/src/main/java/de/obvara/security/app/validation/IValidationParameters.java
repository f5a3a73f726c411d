package de.obvara.security.app.validation;

import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.attribute.IAttributeSupport;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

public interface IValidationParameters extends IAttributeSupport {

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
	/**
	 * The date to test as set, null if none was set (getDateToTest then falls back to now).
	 */
	public Date basicGetDateToTest();

	public Date getDateToTest();

	/**
	 * ValidationParameters never returns null here; an unset value becomes an empty mutable set.
	 */
	public Set getInitialPolicies();

	public EnumKeyPurpose getKeyPurpose();

	/**
	 * Extended key usage OIDs required of the certificate; none unless an implementation sets them.
	 */
	public default Set getExtendedKeyUsageIDs() {
		return Collections.emptySet();
	}
	
	public ICRLProvider getCRLProvider();

	public IExtendedValidationData getExtendedValidationData();
	
	public int getDepth();
 
	/**
	 * ValidationParameters derives a default from whether a test date was set explicitly.
	 */
	public EnumValidityModel getValidityModel();
}
