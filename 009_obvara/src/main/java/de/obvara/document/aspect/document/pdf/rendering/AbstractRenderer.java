/*
 * Base for renderers that hold ImageDetails; an image is possible only when the details report a
 * positive width and height, and subclasses supply createImage.
 */
package de.obvara.document.aspect.document.pdf.rendering;

import java.awt.Dimension;

public abstract class AbstractRenderer implements IRenderer {

	private ImageDetails imageDetails;

	public AbstractRenderer(ImageDetails imageDetails) {
		this.imageDetails = imageDetails;
	}

	@Override
	public boolean canCreateImage() {
		Dimension imageDimension = imageDetails.getImageDimension();
		return imageDimension.width > 0 && imageDimension.height > 0;
	}

	public ImageDetails getImageDetails() {
		return imageDetails;
	}

}
