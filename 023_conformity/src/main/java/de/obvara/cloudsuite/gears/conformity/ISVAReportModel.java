package de.obvara.cloudsuite.gears.conformity;

import de.obvara.tools.locator.ILocator;

import org.etsi.uri._019102.v1_2.ValidationReportType;

/**
 * Representation of a validation report source and its parsed validation
 * report as context for a conformity checker.
 * 
 */
public interface ISVAReportModel {

	public ILocator getLocator();

	/**
	 * The ETSI validation report parsed from the source returned by getLocator().
	 */
	public ValidationReportType getRoot();

}
