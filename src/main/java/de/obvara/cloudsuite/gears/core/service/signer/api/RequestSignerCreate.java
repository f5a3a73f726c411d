/*
 * Request body for a signer flow: the common flow-creation fields plus the documents to sign,
 * exposed through the document-list request interface.
 */
package de.obvara.cloudsuite.gears.core.service.signer.api;

import de.obvara.cloudsuite.gears.core.service.common.api.IDocumentListBasedRequest;
import de.obvara.cloudsuite.gears.core.service.common.api.RequestFlowCreate;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;

import java.util.List;

/**
 * Creates a signer flow over documents.
 */
public class RequestSignerCreate extends RequestFlowCreate implements IDocumentListBasedRequest {

	/**
	 * Not checked here for null or empty.
	 */
	private List<TransportDocument> documents;

	public List<TransportDocument> getDocuments() {
		return documents;
	}

	public void setDocuments(List<TransportDocument> documents) {
		this.documents = documents;
	}

}
