package de.obvara.cloudsuite.gears.core.service.common.api;

import java.util.List;
import java.util.Map;

/**
 * The transport form of a flow configuration: its id, the argument transformation, the
 * variables and the widgets of its user interface.
 */
public class DtoConfiguration {

	private String id;

	private Map<String, Object> arguments;

	private Map<String, Object> variables;

	private List<DtoWidgetDefinition> widgets;

	public Map<String, Object> getArguments() {
		return arguments;
	}

	public String getId() {
		return id;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	public List<DtoWidgetDefinition> getWidgets() {
		return widgets;
	}

	public void setArguments(Map<String, Object> arguments) {
		this.arguments = arguments;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setVariables(Map<String, Object> variables) {
		this.variables = variables;
	}

	public void setWidgets(List<DtoWidgetDefinition> widgets) {
		this.widgets = widgets;
	}

}
