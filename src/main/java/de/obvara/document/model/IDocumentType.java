package de.obvara.document.model;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * A kind of document (PDF, image, ...): creates and keeps its documents, one per locator.
 */
public interface IDocumentType<D extends IDocument<M>, M> {

	public D createFromImpl(ILocator locator, Object impl) throws IOException;

	public D createFromLocator(ILocator locator, IArgs args) throws IOException;

	public D createNew(IArgs args) throws IOException;

	public String getDefaultExtension();

	public String getDefaultMimeType();

	public D[] getDocuments();

	public String getId();

	public String getLabel();

	public D lookupDocument(ILocator locator);
}
