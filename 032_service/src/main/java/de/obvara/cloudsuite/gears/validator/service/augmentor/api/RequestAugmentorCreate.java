/*
 * Request that carries the document to process and the desired ConformanceLevel, each with its own
 * getter and setter. The document accessors fulfil IDocumentBasedRequest, so code written against
 * that interface can reach the document without knowing this type.
 */
package de.obvara.cloudsuite.gears.validator.service.augmentor.api;

import de.obvara.cloudsuite.gears.core.service.common.api.IDocumentBasedRequest;
import de.obvara.cloudsuite.gears.core.service.common.api.RequestFlowCreate;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.jaxrs.ServiceRequest;

@ServiceRequest
public class RequestAugmentorCreate extends RequestFlowCreate implements IDocumentBasedRequest {

	private TransportDocument document;
	
	/**
	 * Nothing here sets a default, so this stays null unless a caller or deserialisation sets it.
	 */
	private ConformanceLevel conformanceLevel;

	public ConformanceLevel getConformanceLevel() {
        return this.conformanceLevel;
    }

	public void setConformanceLevel(ConformanceLevel conformanceLevel) {
        this.conformanceLevel = conformanceLevel;
    }

	@Override
	public TransportDocument getDocument() {
		return document;
	}

	@Override
	public void setDocument(TransportDocument document) {
		this.document = document;
	}

}
