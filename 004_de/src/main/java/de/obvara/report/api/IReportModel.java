package de.obvara.report.api;

import java.util.Map;

/**
 * A model object to describe the report specifics.
 */
public interface IReportModel {

	Object getVariable(String name);

	/**
	 * The Thymeleaf creators pass these variables to the template context by name.
	 */
	Map<String, Object> getVariables();

	void putVariable(String name, Object value);

}
