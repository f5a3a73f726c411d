package de.obvara.cwt.awt.image;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * What an image container gives for an image it cannot read. {@link #INSTANCE} gives a white
 * image with a red cross.
 */
public interface IAwtErrorImageFallbackStrategy {

	static public final IAwtErrorImageFallbackStrategy INSTANCE = (index, cause) -> {
		int size = 100;
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, size, size);
			g.setColor(Color.RED);
			g.setStroke(new BasicStroke(4));
			g.drawLine(0, 0, size, size);
			g.drawLine(0, size, size, 0);
		} finally {
			g.dispose();
		}
		return image;
	};

	/**
	 * The image to use for the image at index that failed with cause; throwing gives up.
	 */
	public BufferedImage createFallbackImage(int index, IOException cause) throws IOException;
}
