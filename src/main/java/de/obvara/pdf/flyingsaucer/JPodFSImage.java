package de.obvara.pdf.flyingsaucer;

import java.awt.image.BufferedImage;

import org.xhtmlrenderer.extend.FSImage;

/**
 * An image for the renderer: the pixels as a BufferedImage and the size it is laid out and drawn
 * at. Scaling changes only that size; the pixels stay as they are and are scaled when drawn.
 */
public class JPodFSImage implements FSImage {

	private final BufferedImage bufferedImage;

	private int height;

	private int width;

	/**
	 * The size starts as the image's pixel size.
	 */
	public JPodFSImage(BufferedImage bufferedImage) {
		this.bufferedImage = bufferedImage;
		this.width = bufferedImage.getWidth();
		this.height = bufferedImage.getHeight();
	}

	public BufferedImage getBufferedImage() {
		return bufferedImage;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getWidth() {
		return width;
	}

	/**
	 * A size of -1 (or less) is not given: it follows from the other one so the aspect ratio is
	 * kept. With neither given, nothing changes. A 200x100 image scaled to (100, -1) becomes
	 * 100x50.
	 */
	@Override
	public void scale(int newWidth, int newHeight) {
		if (newWidth < 0 && newHeight < 0) {
			return;
		}
		int oldWidth = width;
		int oldHeight = height;
		if (newWidth < 0) {
			newWidth = oldHeight == 0 ? 0 : Math.round((float) oldWidth * newHeight / oldHeight);
		} else if (newHeight < 0) {
			newHeight = oldWidth == 0 ? 0 : Math.round((float) oldHeight * newWidth / oldWidth);
		}
		width = newWidth;
		height = newHeight;
	}
}
