package de.obvara.document.model;

/**
 * A document of pages.
 */
public interface IPagedDocument<M> extends IDocument<M> {

	public int getPageCount();
}
