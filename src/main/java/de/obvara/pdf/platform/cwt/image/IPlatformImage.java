package de.obvara.pdf.platform.cwt.image;

import de.obvara.cwt.image.IImage;
import de.obvara.pdf.pd.PDImage;

/**
 * An image of the PDF platform: an image XObject.
 */
public interface IPlatformImage extends IImage {

	public PDImage getPDImage();
}
