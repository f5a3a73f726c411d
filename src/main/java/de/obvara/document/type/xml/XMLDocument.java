package de.obvara.document.type.xml;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.ILocator;

import org.w3c.dom.Document;

/**
 * An XML document (a validation report, for example); its model is the parsed DOM.
 */
public class XMLDocument extends CommonDocument<Document> {

	protected XMLDocument(IDocumentType type, ILocator locator, Document impl) {
		super(type, locator, impl);
	}

}
