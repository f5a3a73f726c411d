package de.obvara.cwt.image;

/**
 * A raster image of some platform (AWT, PDF, ...).
 */
public interface IImage {

	/**
	 * This image as an image of type (e.g. the PDF image of an AWT image), or null if it cannot
	 * be converted.
	 */
	public <T extends IImage> T asImage(Class<T> type);

	public int getHeight();

	public int getWidth();
}
