/*
 * Wraps an image container as a document. One constructor takes the locator from the container and
 * the other takes it from the caller. Closing the document also closes the container. The page
 * count is fixed at one unless a subclass overrides it, as the TIFF document does.
 */
package de.obvara.document.type.image;

import de.obvara.cwt.image.IImageContainer;
import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.document.model.IPagedDocument;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A basic model for images
 */
public abstract class ImageDocument extends CommonDocument<IImageContainer>
		implements IPagedDocument<IImageContainer> {

	private static final Logger Log = LoggerFactory
			.getLogger(ImageDocument.class);

	protected ImageDocument(IDocumentType type, IImageContainer impl) {
		super(type, impl.getLocator(), impl);
	}

	protected ImageDocument(IDocumentType type, ILocator locator,
			IImageContainer impl) {
		super(type, locator, impl);
	}

	@Override
	protected void closeImpl() {
		super.closeImpl();
		IImageContainer container = myImpl();
		try {
			// A failure to close is logged as a warning and swallowed, so closing the document
			// never fails on it.
			container.close();
		} catch (IOException e) {
			// ignore close errors
			Log.warn(e.getMessage(), e);
		}
	}

	public int getPageCount() {
		return 1;
	}

	protected IImageContainer myImpl() {
		return impl;
	}

	@Override
	public void setLocator(ILocator locator) {
		super.setLocator(locator);
	}
}
