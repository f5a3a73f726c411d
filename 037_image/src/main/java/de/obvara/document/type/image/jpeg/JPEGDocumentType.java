/*
 * Document type for JPEG files. It builds JPEGDocument instances bound to this type and supplies
 * the JPEG strings. Here "jpg" serves both as the base type passed to the image container and as
 * the default extension.
 */
package de.obvara.document.type.image.jpeg;

import de.obvara.cwt.image.IImageContainer;
import de.obvara.document.type.image.ImageDocumentType;
import de.obvara.tools.locator.ILocator;

public class JPEGDocumentType extends ImageDocumentType<JPEGDocument> {

	public static final String ID = JPEGDocumentType.class.getName();

	public JPEGDocumentType() {
		super();
	}

	@Override
	protected JPEGDocument createFromImages(ILocator locator,
			IImageContainer images) {
		return new JPEGDocument(this, locator, images);
	}

	/**
	 * The impl argument is ignored, so every new JPEG document gets the same base name.
	 */
	protected String getBaseName(Object impl) {
		return "New JPG Image";
	}

	@Override
	protected String getBaseType(Object impl) {
		return "jpg";
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return "jpg";
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "image/jpeg";
	}

	@Override
	public String getLabel() {
		return "JPG";
	}

}
