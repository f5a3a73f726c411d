/*
 * Encodes rendered images into a byte array with ImageIO, taking the format name from the
 * rendering parameters.
 */
package de.obvara.document.aspect.type.rendering;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Helpers for rendered images.
 */
public class RenderingTools {

	/**
	 * The image encoded in the format of <code>parameters</code> (PNG if the format is unknown).
	 */
	public static byte[] writeImage(BufferedImage image, RenderingParameters parameters) throws IOException {
		String format = parameters == null || parameters.getFormat() == null ? RenderingParameters.DEFAULT_FORMAT
				: parameters.getFormat();
		BufferedImage toWrite = image;
		// JPEG has no alpha channel, so an image with alpha is first drawn onto an opaque RGB
		// image, with white behind its transparent pixels.
		if (("jpeg".equalsIgnoreCase(format) || "jpg".equalsIgnoreCase(format)) && image.getColorModel().hasAlpha()) {
			toWrite = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			toWrite.createGraphics().drawImage(image, 0, 0, java.awt.Color.WHITE, null);
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// ImageIO.write returns false when no writer exists for the format name, for example an
		// unknown name such as "xyz". Any partial output is then discarded and the image is
		// written as PNG.
		if (!ImageIO.write(toWrite, format, os)) {
			os.reset();
			ImageIO.write(toWrite, RenderingParameters.DEFAULT_FORMAT, os);
		}
		return os.toByteArray();
	}

	private RenderingTools() {
	}

}
