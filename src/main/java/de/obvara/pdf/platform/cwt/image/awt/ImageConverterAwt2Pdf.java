package de.obvara.pdf.platform.cwt.image.awt;

import de.obvara.cwt.awt.image.AwtImage;
import de.obvara.cwt.image.IImage;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.parser.COSDocumentParser;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.platform.cwt.image.IPlatformImage;

import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Makes an image XObject of an AWT image (encoded by PDFBox): lossless (Flate), or JPEG if that
 * is preferred and the image has no transparency. An alpha channel becomes a soft mask.
 */
public class ImageConverterAwt2Pdf {

	static {
		AwtImage.registerConverter(IPlatformImage.class, awt -> new PlatformImage(awt.getBufferedImage()));
	}

	/**
	 * Make sure the conversion of AWT images to {@link IPlatformImage} is registered (it is when
	 * this class is initialised).
	 */
	static public boolean register() {
		return true;
	}

	/**
	 * The PDF image of an AWT image.
	 */
	static private class PlatformImage implements IPlatformImage {

		private final BufferedImage image;

		private PDImage pdImage;

		PlatformImage(BufferedImage image) {
			this.image = image;
		}

		@Override
		public <T extends IImage> T asImage(Class<T> type) {
			if (type.isInstance(this)) {
				return type.cast(this);
			}
			return new AwtImage(image).asImage(type);
		}

		@Override
		public int getHeight() {
			return image.getHeight();
		}

		@Override
		public synchronized PDImage getPDImage() {
			if (pdImage == null) {
				pdImage = new ImageConverterAwt2Pdf(image).getPDImage();
			}
			return pdImage;
		}

		@Override
		public int getWidth() {
			return image.getWidth();
		}
	}

	private final BufferedImage image;

	private boolean preferJpeg;

	private float jpegQuality = 0.9f;

	public ImageConverterAwt2Pdf(BufferedImage image) {
		this.image = image;
	}

	public BufferedImage getImage() {
		return image;
	}

	/**
	 * A new (indirect) image XObject of the image.
	 */
	public PDImage getPDImage() {
		try (org.apache.pdfbox.pdmodel.PDDocument scratch = new org.apache.pdfbox.pdmodel.PDDocument()) {
			PDImageXObject xobject;
			if (preferJpeg && !image.getColorModel().hasAlpha()) {
				xobject = JPEGFactory.createFromImage(scratch, image, jpegQuality);
			} else {
				xobject = LosslessFactory.createFromImage(scratch, image);
			}
			COSStream stream = COSDocumentParser.copyFromPDFBox(xobject.getCOSObject());
			stream.beIndirect();
			return PDImage.META.createFromCos(stream);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public boolean isPreferJpeg() {
		return preferJpeg;
	}

	public void setJpegQuality(float jpegQuality) {
		this.jpegQuality = jpegQuality;
	}

	public void setPreferJpeg(boolean preferJpeg) {
		this.preferJpeg = preferJpeg;
	}
}
