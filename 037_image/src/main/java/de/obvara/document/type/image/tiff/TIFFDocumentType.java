/*
 * Document type for TIFF files. It builds TIFFDocument instances bound to this type and supplies
 * the TIFF strings. Here "tiff" serves both as the base type passed to the image container and as
 * the default extension.
 */
package de.obvara.document.type.image.tiff;

import de.obvara.cwt.image.IImageContainer;
import de.obvara.document.model.IDocumentType;
import de.obvara.document.type.image.ImageDocumentType;
import de.obvara.tools.locator.ILocator;

public class TIFFDocumentType extends ImageDocumentType<TIFFDocument> {

	public static final String ID = TIFFDocumentType.class.getName();

	/**
	 * A shared instance, which none of the other image types here provide, created when the class
	 * is loaded.
	 */
	public static final IDocumentType INSTANCE = new TIFFDocumentType();

	public TIFFDocumentType() {
		super();
	}

	@Override
	protected TIFFDocument createFromImages(ILocator locator,
			IImageContainer images) {
		return new TIFFDocument(this, locator, images);
	}

	protected String getBaseName(Object impl) {
		return "New TIFF Image";
	}

	@Override
	protected String getBaseType(Object impl) {
		return "tiff";
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return "tiff";
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "image/tiff";
	}

	@Override
	public String getLabel() {
		return "TIFF";
	}

}
