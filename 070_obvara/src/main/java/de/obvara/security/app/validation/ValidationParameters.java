/*
 * Holds the settings one validation run reads: certificate providers, test date, policies, key
 * purpose, CRL provider, key usage IDs, depth and validity model. Most getters fill in a default
 * on first call and store it, so later calls return the same object. The test date and the
 * validity model are linked, because whether a date was set chooses the default model, so
 * setDateToTest should come before the first getValidityModel call.
 */
package de.obvara.security.app.validation;

import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.validation.IExtendedValidationData;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Parameters for advanced validation
 * 
 */
public class ValidationParameters implements IValidationParameters {

	private ICertificateProvider additionalCerts;
	private ICertificateProvider trustedCerts;
	private Date dateToTest;
	private EnumValidityModel validityModel;

	private int keyPurpose;
	private Set initialPolicies;
	private ICRLProvider crlProvider;
	private IExtendedValidationData extendedValidationData;
	private Set extendedKeyUsageIDs;
	private int depth = 0;

	

	private boolean dateSet;

	/**
	 * Reads every value through the other object's getters, so its defaults are resolved first;
	 * the date is cloned and the policy set copied into a new HashSet, while providers and the key
	 * usage set are shared. For a fresh ValidationParameters original, getDateToTest fixes the
	 * current time with dateSet false, so getValidityModel then yields SHELL_FALLBACK, and the
	 * copy receives that date and that model explicitly.
	 */
	public static ValidationParameters copy(IValidationParameters other) {
		ValidationParameters params = new ValidationParameters();
		params.setAdditionalCerts(other.getAdditionalCerts());
		params.setTrustedCerts(other.getTrustedCerts());
		params.setDateToTest((Date) other.getDateToTest().clone());
		params.setInitialPolicies(new HashSet(other.getInitialPolicies()));
		params.setKeyPurpose(other.getKeyPurpose());
		params.setCRLProvider(other.getCRLProvider());
		params.setExtendedValidationData(other.getExtendedValidationData());
		params.setExtendedKeyUsageIDs(other.getExtendedKeyUsageIDs());
		params.setDepth(other.getDepth());
		params.setValidityModel(other.getValidityModel());
		return params;
	}

	/**
	 * The additional set of certificates used for validation of certificate
	 * paths.
	 */
	public ICertificateProvider getAdditionalCerts() {
		// Collections.EMPTY_SET is a Collection, so this picks the Collection overload and stores
		// an empty CollectionCertificateProvider; getTrustedCerts does the same.
		if (additionalCerts == null) {
			setAdditionalCerts(Collections.EMPTY_SET);
		}
		return additionalCerts;
	}

	public ICRLProvider getCRLProvider() {
		return crlProvider;
	}

	/**
	 * return: The date of validation or avalidation
	 */
	public Date getDateToTest() {
		// The current time is taken on the first call and kept, so every later call returns the
		// same Date; dateSet stays false to record that no date was given.
		if (dateToTest == null) {
			dateToTest = new Date();
			dateSet = false;
		}
		return dateToTest;
	}

	public int getDepth() {
		return depth;
	}

	public Set getExtendedKeyUsageIDs() {
		if (extendedKeyUsageIDs == null) {
			setExtendedKeyUsageIDs(Collections.EMPTY_SET);
		}
		return extendedKeyUsageIDs;
	}

	public IExtendedValidationData getExtendedValidationData() {
		return extendedValidationData;
	}

	public Set getInitialPolicies() {
		if (initialPolicies == null) {
			// The new empty set is stored, so elements a caller adds to the returned set persist.
			initialPolicies = new HashSet();
		}
		return initialPolicies;
	}

	public int getKeyPurpose() {
		return keyPurpose;
	}

	/**
	 * The list of locally trusted or anchored certificates used for validation
	 * of certificate paths.
	 */
	public ICertificateProvider getTrustedCerts() {
		if (trustedCerts == null) {
			setTrustedCerts(Collections.EMPTY_SET);
		}
		return trustedCerts;
	}

	public EnumValidityModel getValidityModel() {
		if (validityModel == null) {
			// With an explicit test date the default is HYBRID_FALLBACK, otherwise SHELL_FALLBACK.
			// The choice is stored, so a date set after the first call no longer changes it.
			if (dateSet) {
				validityModel = EnumValidityModel.HYBRID_FALLBACK;
			} else {
				validityModel = EnumValidityModel.SHELL_FALLBACK;
			}
		}
		return validityModel;
	}

	/**
	 * @param additionalCerts
	 *            the additionalCerts to set
	 */
	public void setAdditionalCerts(Collection additionalCerts) {
		setAdditionalCerts(new CollectionCertificateProvider(additionalCerts));
	}

	public void setAdditionalCerts(ICertificateProvider additionalCerts) {
		this.additionalCerts = additionalCerts;
	}

	/**
	 * @param crlProvider
	 *            the crlProvider to set
	 */
	public void setCRLProvider(ICRLProvider crlProvider) {
		this.crlProvider = crlProvider;
	}

	/**
	 * @param dateToTest
	 *            the dateToTest to set
	 */
	public void setDateToTest(Date dateToTest) {
		this.dateToTest = dateToTest;
		// Passing null clears the date, so the next getDateToTest takes the current time again and
		// dateSet stays false.
		this.dateSet = dateToTest != null;
	}

	/**
	 * @param depth
	 *            the depth to set
	 */
	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void setExtendedKeyUsageIDs(Set extendedKeyUsageIDs) {
		this.extendedKeyUsageIDs = extendedKeyUsageIDs;
	}

	/**
	 * @param extendedValidationData
	 *            the extendedValidationData to set
	 */
	public void setExtendedValidationData(
			IExtendedValidationData extendedValidationData) {
		this.extendedValidationData = extendedValidationData;
	}

	/**
	 * @param initialPolicies
	 *            the initialPolicies to set
	 */
	public void setInitialPolicies(Set initialPolicies) {
		this.initialPolicies = initialPolicies;
	}

	/**
	 * @param keyPurpose
	 *            the keyPurpose to set
	 */
	public void setKeyPurpose(int keyPurpose) {
		this.keyPurpose = keyPurpose;
	}

	/**
	 * @param trustedCerts
	 *            the trustedCerts to set
	 */
	public void setTrustedCerts(Collection trustedCerts) {
		setTrustedCerts(new CollectionCertificateProvider(trustedCerts));
	}

	public void setTrustedCerts(ICertificateProvider trustedCerts) {
		this.trustedCerts = trustedCerts;
	}

	

	public void setValidityModel(EnumValidityModel validityModel) {
		this.validityModel = validityModel;
	}
}
