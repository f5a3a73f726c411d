/*
 * Validator result that extends ResultCommon with a report document and DtoValidationData. Because
 * of the Jackson annotation, unknown JSON properties are skipped when the result is deserialized,
 * so extra fields from the sender do not make reading it fail.
 */
package de.obvara.cloudsuite.gears.validator.service.validator.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.jaxrs.ServiceParam;

@JsonIgnoreProperties(ignoreUnknown = true)
@ServiceParam
public class ResultValidator extends ResultCommon {
	private TransportDocument report;

	/**
	 * Uses the same type as the request's validationData, and it stays null unless set.
	 */
	private DtoValidationData validationData;

	public TransportDocument getReport() {
		return report;
	}

	public DtoValidationData getValidationData() {
		return validationData;
	}

	public void setReport(TransportDocument report) {
		this.report = report;
	}

	public void setValidationData(DtoValidationData validationData) {
		this.validationData = validationData;
	}

}
