/*
 * Report-creator result holding the produced report document.
 */
package de.obvara.cloudsuite.gears.validator.service.reportcreator.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.jaxrs.ServiceParam;

/**
 * Unknown JSON properties are skipped rather than rejected on read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ServiceParam
public class ResultReportCreator extends ResultCommon {

	private TransportDocument report;

	public ResultReportCreator() {
		super();
	}

	public TransportDocument getReport() {
		return report;
	}

	/**
	 * The parameter name is unrelated to the field; the value is stored as report.
	 */
	public void setReport(TransportDocument svaReport) {
		this.report = svaReport;
	}

}
