package de.obvara.cloudsuite.gears.report.model.api;

/**
 * Generische IDs für Ergebnisse der Signaturprüfung
 * 
 *
 */
public interface CertificateRevocationValidationInfo extends ValidationInfo {

	/**
	 * Type URN identifying certificate revocation validation results.
	 */
	String TYPE = "urn:obvara:validation:validation-type:CertificateRevocationValidation"; //$NON-NLS-1$

}
