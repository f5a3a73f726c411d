/*
 * Paints an image as a replaced element, handing it to the output device at the top left of the
 * box's content area. Its intrinsic size is the image's current size. The location set by layout
 * is stored but not used for painting. There is no baseline, and detach has nothing to release.
 */
package de.obvara.pdf.flyingsaucer.replace;

import de.obvara.pdf.flyingsaucer.IJPodReplacedElement;
import de.obvara.pdf.flyingsaucer.JPodOutputDevice;

import java.awt.Point;
import java.awt.Rectangle;

import org.xhtmlrenderer.extend.FSImage;
import org.xhtmlrenderer.layout.LayoutContext;
import org.xhtmlrenderer.render.BlockBox;
import org.xhtmlrenderer.render.RenderingContext;

/**
 * An img element: draws its image at the top left of the box's content area.
 */
public class JPodImageElement implements IJPodReplacedElement {

	private final FSImage image;

	private final Point location = new Point(0, 0);

	public JPodImageElement(FSImage image) {
		this.image = image;
	}

	@Override
	public void detach(LayoutContext c) {
	}

	@Override
	public int getBaseline() {
		return 0;
	}

	public FSImage getImage() {
		return image;
	}

	@Override
	public int getIntrinsicHeight() {
		// Reads the image each time, so scaling the image afterwards changes the reported size.
		return image.getHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return image.getWidth();
	}

	@Override
	public Point getLocation() {
		return location;
	}

	@Override
	public boolean hasBaseline() {
		return false;
	}

	@Override
	public boolean isRequiresInteractivePaint() {
		return false;
	}

	@Override
	public void paint(RenderingContext c, JPodOutputDevice outputDevice, BlockBox box) {
		// The content area is taken at the box's absolute position, so the image lands inside
		// padding and border, not at the stored location.
		Rectangle contentBounds = box.getContentAreaEdge(box.getAbsX(), box.getAbsY(), c);
		outputDevice.drawImage(image, contentBounds.x, contentBounds.y);
	}

	@Override
	public void setLocation(int x, int y) {
		location.setLocation(x, y);
	}
}
