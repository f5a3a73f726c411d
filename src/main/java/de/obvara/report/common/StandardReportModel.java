/*
 * Stores report variables by name in insertion order and hands them out directly.
 */
package de.obvara.report.common;

import de.obvara.report.api.IReportModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A report model held in a map of variables.
 */
public class StandardReportModel implements IReportModel {

	/**
	 * getVariables returns this map itself, so edits made through it change the model.
	 */
	private final Map<String, Object> variables = new LinkedHashMap<>();

	@Override
	public Object getVariable(String name) {
		return variables.get(name);
	}

	@Override
	public Map<String, Object> getVariables() {
		return variables;
	}

	@Override
	public void putVariable(String name, Object value) {
		variables.put(name, value);
	}

}
