/*
 * Draws a text message as a raster image in place of a rendered page. Each constructor fixes the
 * image details once: one takes them from a page of a PDF document, the other builds them from the
 * rendering parameters alone. createImage then paints the message onto a new image of the
 * dimension those details give.
 */
package de.obvara.document.aspect.document.pdf.rendering;

import de.obvara.document.aspect.type.rendering.RenderingParameters;
import de.obvara.document.type.pdf.PDFDocument;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;

/**
 * Renders a message instead of a page (when rendering failed or timed out): the message
 * centered on a white image of the page's size (or of the maximum size, else 600 x 200).
 */
public class MessageRenderer extends AbstractRenderer {

	protected static ImageDetails createDetails(RenderingParameters renderParams) {
		ImageDetails details = new ImageDetails(renderParams);
		Dimension2D maxSize = renderParams.getMaxSize();
		// getMaxSize is null unless both the maximum width and the maximum height are positive, so
		// a maximum of 0 x 800 still gives 600 x 200; the int casts drop any fractions.
		details.setImageDimension(maxSize == null ? new Dimension(600, 200)
				: new Dimension((int) maxSize.getWidth(), (int) maxSize.getHeight()));
		return details;
	}

	private final String message;

	public MessageRenderer(String message, PDFDocument document, int pageIndex, RenderingParameters renderParams) {
		super(new PageBasedImageDetails(document, pageIndex, renderParams));
		this.message = message;
	}

	public MessageRenderer(String message, RenderingParameters renderParams) {
		super(createDetails(renderParams));
		this.message = message;
	}

	@Override
	public BufferedImage createImage() {
		Dimension size = getImageDetails().getImageDimension();
		// BufferedImage rejects a zero width or height, so each side is kept at one pixel or more.
		BufferedImage image = new BufferedImage(Math.max(1, size.width), Math.max(1, size.height),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.setColor(Color.DARK_GRAY);
			// The font size is width / 30, kept between 10 and 24 points: 600 px gives 20, 900 px
			// gives 24 and 200 px gives 10.
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(10, Math.min(24, image.getWidth() / 30))));
			String text = message == null ? "" : message;
			FontMetrics metrics = g.getFontMetrics();
			// This centers the text horizontally; text wider than the image starts at the left
			// edge instead of at a negative x.
			int x = Math.max(0, (image.getWidth() - metrics.stringWidth(text)) / 2);
			// The baseline is half the ascent below the middle, so the glyphs above it sit roughly
			// centered vertically.
			int y = (image.getHeight() + metrics.getAscent()) / 2;
			g.drawString(text, x, y);
		} finally {
			g.dispose();
		}
		return image;
	}

	public String getMessage() {
		return message;
	}

}
