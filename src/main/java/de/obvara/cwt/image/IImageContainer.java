package de.obvara.cwt.image;

import java.io.Closeable;
import java.io.IOException;

/**
 * A sequence of images, e.g. the pages of a TIFF file.
 */
public interface IImageContainer extends Closeable {

	@Override
	public void close() throws IOException;

	/**
	 * The image at index.
	 */
	public IImage getImageAt(int index) throws IOException;

	/**
	 * The number of images; a container that can't be read throws an
	 * {@link java.io.UncheckedIOException}.
	 */
	public int getImageCount();

	/**
	 * Where the images come from, or null.
	 */
	public de.obvara.tools.locator.ILocator getLocator();
}
