/*
 * Gathers everything the viewer page needs at start into one JSON object: the number of pages, a
 * label, the flow configuration, the flow arguments, the actions to offer, and the document's type
 * and tags. Each field is filled only through its setter. Any field left unset serializes as null,
 * except pageCount, which stays 0.
 */
package de.obvara.cloudsuite.gears.core.service.viewer.impl;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.cloudsuite.flow.common.FlowConfiguration;
import de.obvara.cloudsuite.gears.core.service.common.jackson.ArgsDeserializer;
import de.obvara.cloudsuite.gears.core.service.common.jackson.ArgsSerializer;
import de.obvara.tools.functor.IArgs;
import de.obvara.widget.model.ActionSpec;

import java.util.List;

/**
 * The parameters the viewer page starts with: page count, label, the expanded configuration, the flow arguments, the actions to invoke and the document's type and tags.
 */
public class ResponseGetParameters {

	/**
	 * A primitive, so an unset count reads as 0 pages, not as unknown.
	 */
	private int pageCount;

	private String label;

	private FlowConfiguration configuration;

	/**
	 * Like documentTags below, this IArgs field goes through the custom serializer pair, so both
	 * keep the same JSON shape on the way out and on the way back in.
	 */
	@JsonSerialize(using = ArgsSerializer.class)
	@JsonDeserialize(using = ArgsDeserializer.class)
	private IArgs args;

	/**
	 * The actions the page should invoke; the list is stored and returned as given, not copied.
	 */
	private List<ActionSpec> invocations;

	private String documentType;

	@JsonSerialize(using = ArgsSerializer.class)
	@JsonDeserialize(using = ArgsDeserializer.class)
	private IArgs documentTags;

	public IArgs getArgs() {
		return args;
	}

	public FlowConfiguration getConfiguration() {
		return configuration;
	}

	public IArgs getDocumentTags() {
		return documentTags;
	}

	public String getDocumentType() {
		return documentType;
	}

	public List<ActionSpec> getInvocations() {
		return invocations;
	}

	public String getLabel() {
		return label;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

	public void setConfiguration(FlowConfiguration configuration) {
		this.configuration = configuration;
	}

	public void setDocumentTags(IArgs documentTags) {
		this.documentTags = documentTags;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	public void setInvocations(List<ActionSpec> invocations) {
		this.invocations = invocations;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

}
