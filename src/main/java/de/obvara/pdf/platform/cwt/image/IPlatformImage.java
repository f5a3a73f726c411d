package de.obvara.pdf.platform.cwt.image;

import de.obvara.cwt.image.IImage;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.platform.cwt.image.awt.ImageConverterAwt2Pdf;

/**
 * An image of the PDF platform: an image XObject.
 */
public interface IPlatformImage extends IImage {

	/**
	 * Initialising this type (as AwtImage.asImage does with the type it is asked for) registers
	 * the conversion of AWT images to it.
	 */
	static final boolean AWT_CONVERTER_REGISTERED = ImageConverterAwt2Pdf.register();

	public PDImage getPDImage();
}
