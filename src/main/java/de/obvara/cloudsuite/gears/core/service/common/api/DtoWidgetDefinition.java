package de.obvara.cloudsuite.gears.core.service.common.api;

import java.util.List;
import java.util.Map;

/**
 * The transport form of a widget definition of a flow's user interface: where it is registered
 * and placed, and its own properties and children.
 */
public class DtoWidgetDefinition {

	private String id;

	private String registerName;

	private String parentName;

	private String type;

	private Map<String, Object> properties;

	private List<DtoWidgetDefinition> children;

	public List<DtoWidgetDefinition> getChildren() {
		return children;
	}

	public String getId() {
		return id;
	}

	public String getParentName() {
		return parentName;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public String getRegisterName() {
		return registerName;
	}

	public String getType() {
		return type;
	}

	public void setChildren(List<DtoWidgetDefinition> children) {
		this.children = children;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	public void setRegisterName(String registerName) {
		this.registerName = registerName;
	}

	public void setType(String type) {
		this.type = type;
	}

}
