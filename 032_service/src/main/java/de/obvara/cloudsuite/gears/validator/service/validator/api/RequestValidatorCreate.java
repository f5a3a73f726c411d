/*
 * Request that starts a validation flow; it extends RequestFlowCreate and implements
 * IDocumentBasedRequest. It carries the document, a list of signature documents, a
 * DtoDocumentRepresentation, a DtoValidationData and a returnValidationData flag. All accessors
 * are plain and unchecked, so which inputs must be present is decided by the code that consumes
 * the request.
 */
package de.obvara.cloudsuite.gears.validator.service.validator.api;

import de.obvara.cloudsuite.gears.core.service.common.api.IDocumentBasedRequest;
import de.obvara.cloudsuite.gears.core.service.common.api.RequestFlowCreate;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.jaxrs.ServiceRequest;

import java.util.List;

@ServiceRequest
public class RequestValidatorCreate extends RequestFlowCreate implements IDocumentBasedRequest {

	/**
	 * This is a primitive field, so it is false whenever the caller never sets it.
	 */
	private boolean returnValidationData;

	private TransportDocument document;

	/**
	 * Signatures are sent as separate TransportDocuments next to document, and this list stays
	 * null when none are given.
	 */
	private List<TransportDocument> signatures;

	private DtoDocumentRepresentation documentRepresentation;

	private DtoValidationData validationData;

	public TransportDocument getDocument() {
		return document;
	}

	public DtoDocumentRepresentation getDocumentRepresentation() {
		return documentRepresentation;
	}

	public List<TransportDocument> getSignatures() {
		return signatures;
	}

	public boolean isReturnValidationData() {
		return returnValidationData;
	}

	public void setDocument(TransportDocument document) {
		this.document = document;
	}

	public void setDocumentRepresentation(DtoDocumentRepresentation documentRepresentation) {
		this.documentRepresentation = documentRepresentation;
	}

	public void setReturnValidationData(boolean returnValidationData) {
		this.returnValidationData = returnValidationData;
	}

	public void setSignatures(List<TransportDocument> signatures) {
		this.signatures = signatures;
	}

	public DtoValidationData getValidationData() {
		return validationData;
	}

	public void setValidationData(DtoValidationData validationData) {
		this.validationData = validationData;
	}

}
