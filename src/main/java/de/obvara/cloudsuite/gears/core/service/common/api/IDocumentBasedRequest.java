package de.obvara.cloudsuite.gears.core.service.common.api;

/**
 * A request that carries one document.
 */
public interface IDocumentBasedRequest {

	public TransportDocument getDocument();

	public void setDocument(TransportDocument document);

}
