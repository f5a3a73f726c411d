package de.obvara.cloudsuite.gears.report.model.api;

/**
 * Generische IDs für Ergebnisse der Signaturprüfung
 * 
 *
 */
public interface BasicValidationInfo extends ValidationInfo {

	/**
	 * Type URN identifying basic validation results of a signature.
	 */
	String TYPE = "urn:obvara:validation:validation-type:BasicValidation"; //$NON-NLS-1$

}
