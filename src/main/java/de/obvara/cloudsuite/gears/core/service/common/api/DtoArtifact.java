package de.obvara.cloudsuite.gears.core.service.common.api;

import java.util.Map;

/**
 * An artifact a client attaches to a viewer flow (for example an annotation or a form value),
 * identified by id and type, with free properties; returned with the viewer's result.
 */
public class DtoArtifact {

	private String id;

	private String type;

	private Map<String, Object> properties;

	public String getId() {
		return id;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public String getType() {
		return type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	public void setType(String type) {
		this.type = type;
	}

}
