/*
 * Holds one summary row: a document name, a result string and a map of named arguments, each
 * stored and returned as given through the constructor, getters and setters.
 */
package de.obvara.cloudsuite.gears.validator.service.reportcreator.api;

import de.obvara.tools.jaxrs.ServiceParam;

import java.util.Map;

@ServiceParam
public class DtoSummaryEntry {

	/**
	 * Keys are strings and values are plain Objects, so code reading an entry must check or cast
	 * each value itself.
	 */
	private Map<String, Object> args;

	private String documentName;

	private String documentResult;

	public DtoSummaryEntry(String documentName, Map<String, Object> args,
			String documentResult) {
		super();
		this.documentName = documentName;
		this.args = args;
		this.documentResult = documentResult;
	}

	/**
	 * All three fields stay null until the setters are called.
	 */
	public DtoSummaryEntry() {
		super();
	}

	/**
	 * @return the args
	 */
	public Map<String, Object> getArgs() {
		return args;
	}

	/**
	 * @return the documentName
	 */
	public String getDocumentName() {
		return documentName;
	}

	public String getDocumentResult() {
		return documentResult;
	}

	public void setArgs(Map<String, Object> args) {
		this.args = args;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public void setDocumentResult(String documentResult) {
		this.documentResult = documentResult;
	}

}
