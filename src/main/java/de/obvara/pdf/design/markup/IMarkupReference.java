package de.obvara.pdf.design.markup;

import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;

/**
 * A reference to a markup annotation of a document: an existing one, or one created on first
 * use.
 */
public interface IMarkupReference {

	/**
	 * The annotation; a new one is created in the document on the first call.
	 */
	public PDAnnotation getAnnotation();

	public PDDocument getDocument();

	public boolean isNew();
}
