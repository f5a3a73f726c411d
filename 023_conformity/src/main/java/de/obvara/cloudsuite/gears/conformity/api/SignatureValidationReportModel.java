package de.obvara.cloudsuite.gears.conformity.api;

import org.etsi.uri._019102.v1_2.SignatureValidationReportType;
import org.etsi.uri._019102.v1_2.ValidationReportType;

/**
 * A complex model for a signature validation report.
 * 
 */
public class SignatureValidationReportModel
		extends CommonSignatureValidationReportModel {

	/**
	 * Despite its name, this holds the containing validation report. It is only read, never built.
	 */
	private ValidationReportType builder;

	/**
	 * An abstract object model for an ETSI SignatureValidationReport.
	 * <p>
	 * We need a base report and an index position to address elements.
	 * 
	 * @param baseReport
	 *            the document serving as a base report.
	 * @param index
	 *            the index of the SignatureValidationReport this object model values.
	 * @param builder
	 *            the validation report containing the base report.
	 */
	public SignatureValidationReportModel(SignatureValidationReportType baseReport,
			int index, ValidationReportType builder) {
		super(baseReport, index);
		this.builder = builder;
	}

	@Override
	protected ValidationReportType getValidationReportType() {
		// Element lookups by index resolve against the containing report passed in.
		return builder;
	}
}
