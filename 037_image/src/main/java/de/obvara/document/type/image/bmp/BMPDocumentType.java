/*
 * Document type for BMP files. It builds BMPDocument instances bound to this type and supplies the
 * BMP strings. Here "bmp" serves both as the base type passed to the image container and as the
 * default extension.
 */
package de.obvara.document.type.image.bmp;

import de.obvara.cwt.image.IImageContainer;
import de.obvara.document.type.image.ImageDocumentType;
import de.obvara.tools.locator.ILocator;

public class BMPDocumentType extends ImageDocumentType<BMPDocument> {

	public static final String ID = BMPDocumentType.class.getName();

	public BMPDocumentType() {
		super();
	}

	@Override
	protected BMPDocument createFromImages(ILocator locator,
			IImageContainer images) {
		return new BMPDocument(this, locator, images);
	}

	/**
	 * The impl argument is ignored, so every new BMP document gets the same base name.
	 */
	protected String getBaseName(Object impl) {
		return "New BMP Image";
	}

	@Override
	protected String getBaseType(Object impl) {
		return "bmp";
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return "bmp";
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "application/x-obvara-bmp";
	}

	@Override
	public String getLabel() {
		return "BMP";
	}

}
