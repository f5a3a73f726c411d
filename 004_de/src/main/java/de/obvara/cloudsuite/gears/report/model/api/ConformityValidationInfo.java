package de.obvara.cloudsuite.gears.report.model.api;

/**
 * Generische IDs für Ergebnisse der Signaturprüfung
 * 
 *
 */
public interface ConformityValidationInfo extends ValidationInfo {

	String TYPE = "urn:obvara:validation:validation-type:ConformityValidation"; //$NON-NLS-1$

	/**
	 * Additional report data is looked up by type, compare ReportDataInfo.getType().
	 */
	ReportDataInfo getAdditionalData(String type);

	String getRuleIdentifier();

}
