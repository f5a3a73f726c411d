/*
 * Certificate validation result that adds a key storage device, a service type and a nested
 * revocation validation to the common status data.
 */
package de.obvara.cloudsuite.gears.report.model.api;

/**
 * Generische IDs für Ergebnisse der Signaturprüfung
 * 
 *
 */
public interface CertificateValidationInfo extends ValidationInfo {

	String TYPE = "urn:obvara:validation:validation-type:CertificateValidation"; //$NON-NLS-1$

	/**
	 * URNs under the key storage namespace, one for hardware, one for software and one NA value
	 * for the not-available case.
	 */
	String KEY_STORAGE_DEVICE_HARDWARETOKEN = "urn:obvara:crypto:key:storage:HardwareToken"; //$NON-NLS-1$

	String KEY_STORAGE_DEVICE_SOFTWARETOKEN = "urn:obvara:crypto:key:storage:SoftwareToken"; //$NON-NLS-1$

	String KEY_STORAGE_DEVICE_NA = "urn:obvara:crypto:key:storage:NA"; //$NON-NLS-1$

	String SERVICE_TYPE_NA = "http://uri.obvara.de/TrstSvc/Svctype/NA"; //$NON-NLS-1$

	String getKeyStorageDevice();

	CertificateRevocationValidationInfo getRevocationValidation();

	String getServiceType();

}
