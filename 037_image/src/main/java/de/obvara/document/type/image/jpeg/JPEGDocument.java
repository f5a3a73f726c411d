/*
 * JPEG image document that adds no behavior, so page count, closing and locator handling come from
 * ImageDocument, and it reports one page.
 */
package de.obvara.document.type.image.jpeg;

import de.obvara.cwt.image.IImageContainer;
import de.obvara.document.model.IDocumentType;
import de.obvara.document.type.image.ImageDocument;
import de.obvara.tools.locator.ILocator;

/**
 * image container plugin for JPEG files.
 */
public class JPEGDocument extends ImageDocument {

	protected JPEGDocument(IDocumentType type, IImageContainer impl) {
		super(type, impl);
	}

	protected JPEGDocument(IDocumentType type, ILocator locator,
			IImageContainer impl) {
		super(type, locator, impl);
	}

}
