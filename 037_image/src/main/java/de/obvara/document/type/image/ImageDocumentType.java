/*
 * Generic base for the image document types. It can open a locator through an ImageIO-based
 * container, using the subclass's base type, or it can wrap an existing image container. In both
 * cases it hands the container and the locator to the subclass's createFromImages factory.
 */
package de.obvara.document.type.image;

import de.obvara.cwt.awt.image.IAwtErrorImageFallbackStrategy;
import de.obvara.cwt.awt.image.ImageIOImageContainer;
import de.obvara.cwt.image.IImageContainer;
import de.obvara.document.common.CommonDocumentType;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

public abstract class ImageDocumentType<D extends IDocument<IImageContainer>>
		extends CommonDocumentType<D, IImageContainer> {

	public static final String ID = ImageDocumentType.class.getName();

	public ImageDocumentType() {
		super();
	}

	@Override
	protected D basicCreateFromImpl(ILocator locator, Object impl) {
		// A missing locator is replaced by a newly created one, so the subclass always receives a
		// locator. An impl that is not an image container yields null.
		if (locator == null) {
			locator = createLocator(null);
		}
		if (impl instanceof IImageContainer) {
			return createFromImages(locator, (IImageContainer) impl);
		}
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected D basicCreateFromLocator(ILocator locator, IArgs args)
			throws IOException {
		ImageIOImageContainer container = ImageIOImageContainer
				.createFromLocator(locator, getBaseType(null));
		container
				.setImageFallbackStrategy(IAwtErrorImageFallbackStrategy.INSTANCE);
		return createFromImages(locator, container);
	}

	@Override
	protected D basicCreateNew(IArgs args) {
		return null;
	}

	protected abstract D createFromImages(ILocator locator,
			IImageContainer images);

}
