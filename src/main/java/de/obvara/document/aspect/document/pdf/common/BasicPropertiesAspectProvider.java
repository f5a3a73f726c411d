/*
 * Supplies the basic properties aspect of PDF documents: getAspect builds a new aspect of this
 * provider's type and sets its page count from the page tree of the document's implementation
 * object, while the base class decides which documents are supported.
 */
package de.obvara.document.aspect.document.pdf.common;

import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.type.common.BasicPropertiesAspect;
import de.obvara.document.aspect.type.common.BasicPropertiesAspectType;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.functor.IArgs;

/**
 * The basic properties of a PDF document: its page count.
 */
public class BasicPropertiesAspectProvider extends PDFAspectProvider {

	public BasicPropertiesAspectProvider(BasicPropertiesAspectType type) {
		super(type);
	}

	@Override
	public IAspect getAspect(IDocument document, IArgs args) {
		BasicPropertiesAspect aspect = new BasicPropertiesAspect(getType(), document);
		// This works only when the implementation object is a PDDocument; any other object makes
		// the cast throw ClassCastException.
		aspect.setPageCount(((PDDocument) document.getImpl()).getPageTree().getCount());
		return aspect;
	}

}
