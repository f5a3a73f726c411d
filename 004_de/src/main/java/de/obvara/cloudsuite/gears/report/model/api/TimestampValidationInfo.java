package de.obvara.cloudsuite.gears.report.model.api;

/**
 * Generische IDs für Ergebnisse der Signaturprüfung
 * 
 *
 */
public interface TimestampValidationInfo extends ValidationInfo {

	String TYPE = "urn:obvara:validation:validation-type:TimestampValidation"; //$NON-NLS-1$

}
