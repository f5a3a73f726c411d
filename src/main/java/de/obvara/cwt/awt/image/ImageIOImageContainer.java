package de.obvara.cwt.awt.image;

import de.obvara.cwt.image.IImage;
import de.obvara.cwt.image.IImageContainer;
import de.obvara.tools.locator.ILocator;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * The images of a file read by Java ImageIO (all images, e.g. each page of a TIFF). The images
 * are read when first asked for; one that cannot be read is replaced by the fallback strategy's
 * image, if there is one.
 */
public class ImageIOImageContainer implements IImageContainer {

	/**
	 * A container of the images of locator, in the format ImageIO detects.
	 */
	static public ImageIOImageContainer createFromLocator(ILocator locator) throws IOException {
		return createFromLocator(locator, null);
	}

	/**
	 * A container of the images of locator in format (an ImageIO format name like "tiff"; null
	 * detects it).
	 */
	static public ImageIOImageContainer createFromLocator(ILocator locator, String format) throws IOException {
		byte[] data;
		try (InputStream in = locator.getInputStream()) {
			data = in.readAllBytes();
		}
		return new ImageIOImageContainer(locator, data, format);
	}

	private final ILocator locator;

	private final byte[] data;

	private final String format;

	private List<IImage> images;

	private IAwtErrorImageFallbackStrategy imageFallbackStrategy;

	protected ImageIOImageContainer(ILocator locator, byte[] data, String format) {
		this.locator = locator;
		this.data = data;
		this.format = format;
	}

	@Override
	public void close() {
		images = null;
	}

	public IAwtErrorImageFallbackStrategy getImageFallbackStrategy() {
		return imageFallbackStrategy;
	}

	@Override
	public synchronized IImage getImageAt(int index) throws IOException {
		return load().get(index);
	}

	@Override
	public ILocator getLocator() {
		return locator;
	}

	@Override
	public synchronized int getImageCount() {
		try {
			return load().size();
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	protected List<IImage> load() throws IOException {
		if (images != null) {
			return images;
		}
		List<IImage> result = new ArrayList<>();
		try (ImageInputStream in = ImageIO.createImageInputStream(new java.io.ByteArrayInputStream(data))) {
			Iterator<ImageReader> readers = format == null ? ImageIO.getImageReaders(in)
					: ImageIO.getImageReadersByFormatName(format);
			if (!readers.hasNext()) {
				throw new IOException("no image reader" + (format == null ? "" : " for " + format));
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				int count = reader.getNumImages(true);
				for (int i = 0; i < count; i++) {
					BufferedImage image;
					try {
						image = reader.read(i);
					} catch (IOException | RuntimeException e) {
						if (imageFallbackStrategy == null) {
							throw e instanceof IOException ? (IOException) e : new IOException(e);
						}
						image = imageFallbackStrategy.createFallbackImage(i,
								e instanceof IOException ? (IOException) e : new IOException(e));
					}
					result.add(new AwtImage(image));
				}
			} finally {
				reader.dispose();
			}
		}
		images = result;
		return images;
	}

	public void setImageFallbackStrategy(IAwtErrorImageFallbackStrategy imageFallbackStrategy) {
		this.imageFallbackStrategy = imageFallbackStrategy;
	}
}
