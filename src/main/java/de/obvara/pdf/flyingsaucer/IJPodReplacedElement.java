package de.obvara.pdf.flyingsaucer;

import org.xhtmlrenderer.extend.ReplacedElement;
import org.xhtmlrenderer.render.BlockBox;
import org.xhtmlrenderer.render.RenderingContext;

/**
 * A replaced element (an image, for example) that paints itself onto the PDF output device.
 */
public interface IJPodReplacedElement extends ReplacedElement {

	/**
	 * Paints the element into the content area of box.
	 */
	public void paint(RenderingContext c, JPodOutputDevice outputDevice, BlockBox box);

}
