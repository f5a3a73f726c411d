/*
 * A string value tagged with a type, returned by ConformityValidationInfo.getAdditionalData.
 */
package de.obvara.cloudsuite.gears.report.model.api;

public interface ReportDataInfo {

	String getStringValue();

	String getType();

}
