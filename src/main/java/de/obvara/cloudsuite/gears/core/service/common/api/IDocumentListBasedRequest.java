package de.obvara.cloudsuite.gears.core.service.common.api;

import java.util.List;

/**
 * A request that carries a list of documents.
 */
public interface IDocumentListBasedRequest {

	public List<TransportDocument> getDocuments();

	public void setDocuments(List<TransportDocument> documents);

}
