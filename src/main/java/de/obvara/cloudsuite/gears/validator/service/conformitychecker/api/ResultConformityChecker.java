/*
 * Extends the common result with a report document and a property map for transfer as a service
 * parameter. Unknown JSON properties are skipped on reading, so extra fields from the sender do
 * not make it fail.
 */
package de.obvara.cloudsuite.gears.validator.service.conformitychecker.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.jaxrs.ServiceParam;

import java.util.Map;

/**
 * The result of a conformity check: the report document the rule produced, or the properties
 * it returned.
 */
@ServiceParam
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultConformityChecker extends ResultCommon {

	private TransportDocument report;

	/**
	 * Stays null when the result carries no properties.
	 */
	private Map<String, Object> properties;

	public Map<String, Object> getProperties() {
		return properties;
	}

	public TransportDocument getReport() {
		return report;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	public void setReport(TransportDocument report) {
		this.report = report;
	}

}
