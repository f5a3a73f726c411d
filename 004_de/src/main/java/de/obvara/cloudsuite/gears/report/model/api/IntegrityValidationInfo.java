package de.obvara.cloudsuite.gears.report.model.api;

/**
 * Generische IDs für Ergebnisse der Signaturprüfung
 * 
 *
 */
public interface IntegrityValidationInfo extends ValidationInfo {

	/**
	 * Type URN identifying integrity validation results of a signature.
	 */
	String TYPE = "urn:obvara:validation:validation-type:IntegrityValidation";

}
