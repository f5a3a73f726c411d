/*
 * Validation-pipeline result that bundles several outputs: the main report, a conformity report,
 * the processed document, a free-form property map, an overall status string and the conformance
 * level as a string. Every field is a plain nullable value with its own getter and setter.
 */
package de.obvara.cloudsuite.gears.validator.service.validationpipeline.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.jaxrs.ServiceParam;

import java.util.Map;

/**
 * Unknown JSON fields are skipped on read, so extra producer fields do not fail deserialisation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ServiceParam
public class ResultValidationPipeline extends ResultCommon {

	private TransportDocument report;

	private TransportDocument conformityReport;

	/**
	 * Untyped key/value data; the setter stores the given map reference directly.
	 */
	private Map<String, Object> properties;

	/**
	 * The overall status of this validation result
	 */
	private String mainStatus;

	/**
	 * Kept as text; ConformanceLevel.create converts a known alias back into the enum and throws
	 * for an unknown one.
	 */
	private String conformanceLevel;

	private TransportDocument document;

    public String getConformanceLevel() {
        return this.conformanceLevel;
    }

    public void setConformanceLevel(String conformanceLevel) {
        this.conformanceLevel = conformanceLevel;
    }

    public TransportDocument getConformityReport() {
		return this.conformityReport;
	}

	public void setConformityReport(TransportDocument conformityReport) {
		this.conformityReport = conformityReport;
	}

	public TransportDocument getDocument() {
        return this.document;
    }

	public void setDocument(TransportDocument document) {
        this.document = document;
    }

	public String getMainStatus() {
		return this.mainStatus;
	}

	public void setMainStatus(String mainStatus) {
		this.mainStatus = mainStatus;
	}

	public Map<String, Object> getProperties() {
		return this.properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	public TransportDocument getReport() {
		return report;
	}

	/**
	 * The parameter name differs from the field, but the value is stored as report and read back
	 * by getReport.
	 */
	public void setReport(TransportDocument svaReport) {
		this.report = svaReport;
	}

}
