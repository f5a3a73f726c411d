/*
 * Pairs a report locator with the ETSI validation report parsed from it, so that conformity checks
 * get both the source and its parsed root. Instances come only from the static factory, which
 * parses right away and wraps any IOException in a ConformityCheckerException. The private setters
 * are used only while the factory builds the model.
 */
package de.obvara.cloudsuite.gears.conformity;

import de.obvara.security.report.etsi.ETSIReportTools;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

import org.etsi.uri._019102.v1_2.ValidationReportType;

/**
 * Implementation of an {@code ISVAReportModel} backed by an ETSI validation
 * report instance.
 * 
 */
public class SVAReportModel implements ISVAReportModel {

	private ILocator locator;

	private ValidationReportType root;

	public static SVAReportModel create(ILocator locator) throws ConformityCheckerException {
		SVAReportModel model = new SVAReportModel();
		model.setLocator(locator);
		try {
			ValidationReportType root = ETSIReportTools.parseReport(locator);
			model.setRoot(root);
		} catch (IOException e) {
			throw new ConformityCheckerException(e);
		}
		return model;
	}

	private SVAReportModel() {
	}

	@Override
	public ILocator getLocator() {
		return locator;
	}

	@Override
	public ValidationReportType getRoot() {
		return root;
	}

	private void setLocator(ILocator locator) {
		this.locator = locator;
	}

	private void setRoot(ValidationReportType root) {
		this.root = root;
	}

}
