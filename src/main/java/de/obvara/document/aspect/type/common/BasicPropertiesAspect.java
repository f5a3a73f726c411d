/*
 * Holds a single page count for a document; a provider creates the aspect and sets the count, as
 * BasicPropertiesAspectProvider does for PDFs.
 */
package de.obvara.document.aspect.type.common;

import de.obvara.document.aspect.CommonAspect;
import de.obvara.document.aspect.IAspectType;
import de.obvara.document.model.IDocument;

/**
 * The basic properties of a document: its page count.
 */
public class BasicPropertiesAspect extends CommonAspect {

	/**
	 * Stays zero until setPageCount is called.
	 */
	private int pageCount;

	public BasicPropertiesAspect(IAspectType type, IDocument document) {
		super(type, document);
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

}
