package de.obvara.cloudsuite.gears.core.service.common.api;

/**
 * A document a flow produced, with the name of the document it was made from.
 */
public class DtoResultDocument {

	private String targetName;

	private TransportDocument document;

	public TransportDocument getDocument() {
		return document;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setDocument(TransportDocument document) {
		this.document = document;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

}
