/*
 * Response body with the explorer page's start parameters, a plain holder filled by the setters
 * and serialized through the getters.
 */
package de.obvara.cloudsuite.gears.core.service.explorer.impl;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportItem;
import de.obvara.widget.model.ActionSpec;
import de.obvara.widget.model.WidgetDefinition;

import java.util.List;

/**
 * The parameters the explorer page starts with: label, documents, widgets and the actions to invoke.
 */
public class ResponseGetParameters {

	private String label;

	/**
	 * Transport items carry a name, content type, properties and, for repository items, a handle;
	 * no document content travels in this response.
	 */
	private List<TransportItem> documents;

	private List<WidgetDefinition> widgets;

	/**
	 * Action specs for the page to invoke; null until set.
	 */
	private List<ActionSpec> invocations;

	public List<TransportItem> getDocuments() {
		return documents;
	}

	public List<ActionSpec> getInvocations() {
		return invocations;
	}

	public String getLabel() {
		return label;
	}

	public List<WidgetDefinition> getWidgets() {
		return widgets;
	}

	public void setDocuments(List<TransportItem> documents) {
		this.documents = documents;
	}

	public void setInvocations(List<ActionSpec> invocations) {
		this.invocations = invocations;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setWidgets(List<WidgetDefinition> widgets) {
		this.widgets = widgets;
	}

}
