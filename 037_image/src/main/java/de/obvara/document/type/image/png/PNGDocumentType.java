/*
 * Document type for PNG files. It builds PNGDocument instances bound to this type and supplies the
 * PNG strings. Here "png" serves both as the base type passed to the image container and as the
 * default extension.
 */
package de.obvara.document.type.image.png;

import de.obvara.cwt.image.IImageContainer;
import de.obvara.document.type.image.ImageDocumentType;
import de.obvara.tools.locator.ILocator;

public class PNGDocumentType extends ImageDocumentType<PNGDocument> {

	public static final String ID = PNGDocumentType.class.getName();

	public PNGDocumentType() {
		super();
	}

	@Override
	protected PNGDocument createFromImages(ILocator locator,
			IImageContainer images) {
		return new PNGDocument(this, locator, images);
	}

	/**
	 * The impl argument is ignored, so every new PNG document gets the same base name.
	 */
	protected String getBaseName(Object impl) {
		return "New PNG Image";
	}

	@Override
	protected String getBaseType(Object impl) {
		return "png";
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return "png";
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "application/x-obvara-png";
	}

	@Override
	public String getLabel() {
		return "PNG";
	}

}
