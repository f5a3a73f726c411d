/*
 * Carries the one TransportDocument a viewer flow is created over, together with the flow-creation
 * fields inherited from RequestFlowCreate; the class can be passed wherever an
 * IDocumentBasedRequest is expected.
 */
package de.obvara.cloudsuite.gears.core.service.viewer.api;

import de.obvara.cloudsuite.gears.core.service.common.api.IDocumentBasedRequest;
import de.obvara.cloudsuite.gears.core.service.common.api.RequestFlowCreate;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;

/**
 * Creates a viewer flow over one document.
 */
public class RequestViewerCreate extends RequestFlowCreate implements IDocumentBasedRequest {

	private TransportDocument document;

	public TransportDocument getDocument() {
		return document;
	}

	public void setDocument(TransportDocument document) {
		this.document = document;
	}

}
