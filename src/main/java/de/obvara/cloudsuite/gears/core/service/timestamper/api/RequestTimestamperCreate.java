/*
 * Request body for a timestamper flow: the common flow-creation fields plus the documents to
 * timestamp, implementing the document-list interface's accessors.
 */
package de.obvara.cloudsuite.gears.core.service.timestamper.api;

import de.obvara.cloudsuite.gears.core.service.common.api.IDocumentListBasedRequest;
import de.obvara.cloudsuite.gears.core.service.common.api.RequestFlowCreate;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;

import java.util.List;

/**
 * Creates a timestamper flow over documents.
 */
public class RequestTimestamperCreate extends RequestFlowCreate implements IDocumentListBasedRequest {

	/**
	 * SvcTimestamper rejects the request when this is null or empty.
	 */
	private List<TransportDocument> documents;

	@Override
	public List<TransportDocument> getDocuments() {
		return documents;
	}

	@Override
	public void setDocuments(List<TransportDocument> documents) {
		this.documents = documents;
	}

}
