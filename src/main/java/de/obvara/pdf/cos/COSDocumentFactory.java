/*
 * Holds a static, replaceable factory for reading documents. Callers get it with get, and set
 * swaps it for every later get.
 */
package de.obvara.pdf.cos;

import de.obvara.pdf.parser.COSLoadException;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.util.Map;

/**
 * The default {@link ICOSDocumentFactory}: parses the locator's data.
 */
public class COSDocumentFactory implements ICOSDocumentFactory {

	static private ICOSDocumentFactory ACTIVE = new COSDocumentFactory();

	static public ICOSDocumentFactory get() {
		return ACTIVE;
	}

	static public void set(ICOSDocumentFactory factory) {
		ACTIVE = factory;
	}

	public COSDocument createDocument(ILocator locator, Map<String, Object> options)
			throws IOException, COSLoadException {
		// COSDocument.createFromLocator wraps the STDocument before calling load, so parsed
		// objects can reach their COSDocument.
		return COSDocument.createFromLocator(locator, options);
	}
}
