/*
 * Describes one annotation and can be changed at any time. Setters fill in its name, type, sub
 * type and properties, and addAppearance records where it is shown. setCallback binds event names
 * to method handlers, and JsonIgnore keeps those handlers out of the JSON.
 */
package de.obvara.document.aspect.type.annotation;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.widget.model.ICallbackSupport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An annotation of a document as the client sees it: its name, type and sub type (e.g. "Widget"
 * and "Sig"), free properties, the callbacks of the client's events and its appearances.
 */
public class DtoAnnotationControl implements ICallbackSupport {

	private final List<DtoAnnotationAppearance> appearances = new ArrayList<>();

	/**
	 * Holds one handler per event name: setCallback on a name already present replaces the old
	 * handler, and getCallback returns null for an event that has none.
	 */
	private final Map<String, IMethodHandler> callbacks = new LinkedHashMap<>();

	private String name;

	private final Map<String, Object> properties = new LinkedHashMap<>();

	private String subType;

	private String type;

	public DtoAnnotationControl() {
	}

	public DtoAnnotationControl(String name) {
		this.name = name;
	}

	public void addAppearance(DtoAnnotationAppearance appearance) {
		appearances.add(appearance);
	}

	public List<DtoAnnotationAppearance> getAppearances() {
		// Returns the list itself, not a copy, so changes made by callers show in this control.
		return appearances;
	}

	@Override
	@JsonIgnore
	public IMethodHandler getCallback(String eventName) {
		return callbacks.get(eventName);
	}

	@Override
	@JsonIgnore
	public Map<String, IMethodHandler> getCallbacks() {
		return callbacks;
	}

	public String getName() {
		return name;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public Object getProperty(String propertyName) {
		return properties.get(propertyName);
	}

	public String getSubType() {
		return subType;
	}

	public String getType() {
		return type;
	}

	@Override
	public void setCallback(String eventName, IMethodHandler callback) {
		callbacks.put(eventName, callback);
	}

	/**
	 * AnnotationsAspect keys a control by the name it had when it was added, so renaming the
	 * control later does not move its entry.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setProperty(String propertyName, Object value) {
		properties.put(propertyName, value);
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public void setType(String type) {
		this.type = type;
	}

}
