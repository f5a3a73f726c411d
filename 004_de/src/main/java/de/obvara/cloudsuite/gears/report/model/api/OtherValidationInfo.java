package de.obvara.cloudsuite.gears.report.model.api;

/**
 * Generische IDs für Ergebnisse der Signaturprüfung
 * 
 *
 */
public interface OtherValidationInfo extends ValidationInfo {

	/**
	 * Generic type URN. The concrete kind is given by the lookup key.
	 */
	String TYPE = "urn:obvara:validation:validation-type:OtherValidation"; //$NON-NLS-1$

}
