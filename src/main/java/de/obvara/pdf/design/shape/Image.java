/*
 * Draws a raster image read through ImageIO, either from a locator (read lazily and cached) or
 * from a platform image set directly. Layout uses the image's pixel size as its preferred size.
 * drawContent scales the image uniformly into the laid-out box, places it by the alignment weights
 * and embeds it as an image XObject.
 */
package de.obvara.pdf.design.shape;

import de.obvara.cwt.awt.image.AwtImage;
import de.obvara.cwt.image.IImage;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.pd.PDImage;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.geometry.Dimension2D_Double;
import de.obvara.tools.locator.ILocator;

import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * An image (any format ImageIO reads) scaled into the box keeping its proportions.
 */
public class Image extends Shape {

	static public Image create(IArgs args) {
		Image shape = new Image();
		shape.init(args);
		return shape;
	}

	private ILocator locator;

	private BufferedImage image;

	protected Image() {
		super();
	}

	@Override
	protected void drawContent(IDrawContext context) {
		BufferedImage img = getBufferedImage();
		if (img == null || getSize().getWidth() <= 0 || getSize().getHeight() <= 0) {
			return;
		}
		// Uses one scale so that both sides fit; a 200x100 image in a 50x50 box gives min(0.25,
		// 0.5) = 0.25 and is drawn 50x25.
		double scale = Math.min(getSize().getWidth() / img.getWidth(), getSize().getHeight() / img.getHeight());
		double w = img.getWidth() * scale;
		double h = img.getHeight() * scale;
		double hw = getAlignment().getHorizontalAlignment().getWeight() / 100.0;
		double vw = getAlignment().getVerticalAlignment().getWeight() / 100.0;
		double x = (getSize().getWidth() - w) * hw;
		// The vertical weight is inverted because PDF y grows upward; a weight of 0 puts the image
		// at y = height - h, the top.
		double y = (getSize().getHeight() - h) * (1 - vw);
		PDImage pdImage;
		try {
			pdImage = PDImage.createFromImage(img);
		} catch (IOException e) {
			throw new IllegalStateException("cannot embed image " + locator, e);
		}
		CSCreator creator = context.getCreator();
		creator.saveState();
		// Image XObjects fill the unit square, so this matrix scales it to w by h and moves it to
		// x, y.
		creator.transform((float) w, 0, 0, (float) h, (float) x, (float) y);
		creator.doXObject(null, pdImage);
		creator.restoreState();
	}

	/**
	 * The image read from the locator, null if there is none or it cannot be read.
	 */
	public synchronized BufferedImage getBufferedImage() {
		if (image == null && locator != null) {
			try (InputStream in = locator.getInputStream()) {
				// ImageIO.read returns null for a format it cannot read; that result and an
				// IOException both leave image null, so the read is retried on the next call.
				image = ImageIO.read(in);
			} catch (IOException e) {
				image = null;
			}
		}
		return image;
	}

	public ILocator getImage() {
		return locator;
	}

	@Override
	protected Dimension2D getPreferredSize(IDrawContext context, Dimension2D available) {
		BufferedImage img = getBufferedImage();
		if (img == null) {
			return new Dimension2D_Double(0, 0);
		}
		return new Dimension2D_Double(img.getWidth(), img.getHeight());
	}

	/**
	 * Show an image already read (e.g. a platform image); replaces a locator set before.
	 */
	public synchronized void setImage(IImage image) {
		AwtImage awtImage = image == null ? null : image.asImage(AwtImage.class);
		this.locator = null;
		this.image = awtImage == null ? null : awtImage.getBufferedImage();
	}

	public synchronized void setImage(ILocator locator) {
		this.locator = locator;
		this.image = null;
	}
}
