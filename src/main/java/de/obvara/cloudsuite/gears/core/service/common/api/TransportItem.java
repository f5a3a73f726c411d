package de.obvara.cloudsuite.gears.core.service.common.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An item exchanged with a client: a name, a content type, free properties and, for an item that
 * stays in the server's repository, its handle (the URI of the repository item).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TransportItem {

	private String name;

	private String contentType;

	private String handle;

	private Map<String, Object> properties;

	/**
	 * Adds all bindings of <code>args</code> as properties; null adds nothing.
	 */
	public void addProperties(IArgs args) {
		if (args == null) {
			return;
		}
		for (IArgs.IBinding binding : args) {
			setProperty(binding.getName(), binding.getValue());
		}
	}

	public String getContentType() {
		return contentType;
	}

	@JsonProperty("handle")
	public String getHandle() {
		return handle;
	}

	public String getName() {
		return name;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public Object getProperty(String name) {
		return properties == null ? null : properties.get(name);
	}

	/**
	 * <code>true</code> if this item refers to a repository item by its handle.
	 */
	@JsonIgnore
	public boolean isLink() {
		return handle != null;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * Refers to the item at <code>locator</code> (its URI becomes the handle). The name is taken
	 * from the locator unless one is set.
	 */
	@JsonIgnore
	public void setHandle(ILocator locator) {
		if (locator == null) {
			this.handle = null;
			return;
		}
		this.handle = locator.toURI().toString();
		if (name == null) {
			name = locator.getName();
		}
	}

	@JsonProperty("handle")
	public void setHandle(String handle) {
		this.handle = handle;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	/**
	 * Sets (or with null removes) a property.
	 */
	public void setProperty(String name, Object value) {
		if (value == null) {
			if (properties != null) {
				properties.remove(name);
			}
			return;
		}
		if (properties == null) {
			properties = new LinkedHashMap<>();
		}
		properties.put(name, value);
	}

}
