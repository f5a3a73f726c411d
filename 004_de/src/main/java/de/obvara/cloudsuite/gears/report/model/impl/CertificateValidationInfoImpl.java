/*
 * Certificate-validation info that adds a nested revocation result, a key storage device URN and a
 * service type URI to the status kept by ValidationInfoImpl. The two strings start at NA
 * placeholder values, and setters replace them. The revocation result falls back to an NA status
 * when it was never set.
 */
package de.obvara.cloudsuite.gears.report.model.impl;

import de.obvara.cloudsuite.gears.report.model.api.CertificateValidationInfo;
import de.obvara.cloudsuite.gears.report.model.api.StatusMain;

import java.util.Optional;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

public class CertificateValidationInfoImpl extends ValidationInfoImpl implements CertificateValidationInfo {

	private CertificateRevocationValidationInfoImpl revocationValidation; // single
	/**
	 * This placeholder is reported until setKeyStorageDevice is called. Setting null makes the
	 * getter return null.
	 */
	private String keyStorageDevice = "urn:obvara:crypto:key:storage:NA"; // single
	private String serviceType = "http://uri.obvara.de/TrstSvc/Svctype/NA"; // single

	public CertificateValidationInfoImpl(Optional<ValidationStatusType> validationStatus) {
		super("urn:obvara:validation:validation-type:CertificateValidation", validationStatus.orElse(null));
	}

	public CertificateValidationInfoImpl(StatusMain statusMain) {
		super("urn:obvara:validation:validation-type:CertificateValidation", statusMain);
	}

	public CertificateValidationInfoImpl(ValidationStatusType validationStatus) {
		super("urn:obvara:validation:validation-type:CertificateValidation", validationStatus);
	}

	/**
	 * @return the keyStorageDevice
	 */
	@Override
	public String getKeyStorageDevice() {
		return keyStorageDevice;
	}

	/**
	 * @return the revocationValidation
	 */
	@Override
	public CertificateRevocationValidationInfoImpl getRevocationValidation() {
		// While the field is unset, each call builds a new NA-status revocation object. Two calls
		// therefore return distinct objects, and changes made to a returned object are not kept
		// here.
		if (revocationValidation == null) {
			return new CertificateRevocationValidationInfoImpl(StatusMain.NA);
		}
		return revocationValidation;
	}

	/**
	 * @return the serviceType
	 */
	@Override
	public String getServiceType() {
		return serviceType;
	}

	/**
	 * @param keyStorageDevice
	 *            the keyStorageDevice to set
	 */
	public void setKeyStorageDevice(String keyStorageDevice) {
		this.keyStorageDevice = keyStorageDevice;
	}

	/**
	 * @param revocationValidation
	 *            the revocationValidation to set
	 */
	public void setRevocationValidation(CertificateRevocationValidationInfoImpl revocationValidation) {
		this.revocationValidation = revocationValidation;
	}

	public void setServiceType(String value) {
		this.serviceType = value;
	}
}
