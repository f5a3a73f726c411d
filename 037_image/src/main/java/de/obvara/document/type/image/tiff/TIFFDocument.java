/*
 * TIFF image document that, unlike the other image documents here, reports as many pages as its
 * container holds images.
 */
package de.obvara.document.type.image.tiff;

import de.obvara.cwt.image.IImageContainer;
import de.obvara.document.model.IDocumentType;
import de.obvara.document.type.image.ImageDocument;
import de.obvara.tools.locator.ILocator;

/**
 * image container plugin for TIFF files.
 */
public class TIFFDocument extends ImageDocument {

	protected TIFFDocument(IDocumentType type, IImageContainer impl) {
		super(type, impl);
	}

	protected TIFFDocument(IDocumentType type, ILocator locator,
			IImageContainer impl) {
		super(type, locator, impl);
	}

	@Override
	public int getPageCount() {
		// A container holding three images, for example, makes this document report three pages
		// instead of the single page that ImageDocument reports.
		return myImpl().getImageCount();
	}

}
