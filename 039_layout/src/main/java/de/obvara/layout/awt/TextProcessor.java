package de.obvara.layout.awt;

import de.obvara.graphic.ImagePanel;
import de.obvara.layout.BilinearLayouter;
import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.LayoutTools;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Lays out plain text onto fixed-size images, one page at a time. Each page gets a fresh layouter,
 * image and graphics from reset.
 */
public class TextProcessor {

	/**
	 * Width, height and alignment must be set before open, because reset builds the layouter and
	 * image from them.
	 */
	static public void test(String text, int alignment) {
		TextProcessor processor = new TextProcessor();
		processor.setWidth(400);
		processor.setHeight(300);
		processor.setAlignment(alignment);
		processor.open();
		processor.getGraphics().setFont(new Font("Arial", 0, 40));
		processor.add(text);
		processor.close();

		ImagePanel.create(processor.getImage());
		return;
	}

	private int alignment;
	private Graphics2D graphics;
	private float height;
	private BufferedImage image;
	private BilinearLayouter layouter;
	private float width;

	public String add(String text) {
		// StringTokenizer skips empty tokens, so consecutive newlines or spaces yield no empty
		// lines or words.
		StringTokenizer lines = new StringTokenizer(text, "\n", false);
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken();
			StringTokenizer words = new StringTokenizer(line, " \t", false);
			// A zero-width spacer of font height gives each line its height even before any word.
			getLayouter().add(new LayoutSpace(0, getGraphics().getFontMetrics().getHeight()), false);
			while (words.hasMoreTokens()) {
				String word = words.nextToken().trim();
				ILayoutComponent current = new LayoutString(word, getGraphics().getFontMetrics());
				@SuppressWarnings("unchecked")
				List<ILayoutComponent> overflow = getLayouter().add(current, false);
				if (overflow != null) {
					// On overflow the current page is finished and a new one started. The
					// overflowed components are forced onto it, followed by a space and the word.
					// we have a paragraph overflow
					newPage(overflow);
					// put a space to mark the next word separation
					getLayouter().add(new LayoutSpace(getGraphics().getFontMetrics().charWidth(' '), 0), false);
					getLayouter().add(current, false);
				}
				if (words.hasMoreTokens()) {
					overflow = getLayouter().add(new LayoutSpace(getGraphics().getFontMetrics().charWidth(' '), 0),
							false);
					if (overflow != null) {
						newPage(overflow);
					}
				}
			}
			// newLine runs only between lines; close ends the last one.
			if (lines.hasMoreTokens()) {
				List<ILayoutComponent> overflow = getLayouter().newLine();
				if (overflow != null) {
					// we have a paragraph overflow
					newPage(overflow);
					// the overflowed line ends here as well
					getLayouter().newLine();
				}
			}
		}
		return null;
	}

	/**
	 * Finish the last page if necessary
	 * 
	 */
	public void close() {
		List<ILayoutComponent> overflow = getLayouter().close();
		if (overflow != null) {
			newPage(overflow);
		}
		doProcessPage();
	}

	protected void doProcessPage() {
		getLayouter().close();
		Iterator i = LayoutTools.deepChildren(getLayouter().getLayoutContainer()).iterator();
		while (i.hasNext()) {
			ILayoutComponent element = (ILayoutComponent) i.next();
			if (element instanceof LayoutElementAWT) {
				// The layout's y axis points up, AWT's down: the element's bottom edge is moved to
				// its AWT y, where drawOn puts the baseline above it.
				element.moveTo(element.getMinX(), getHeight() - element.getMinY());
				((LayoutElementAWT) element).drawOn(getGraphics());
			}
		}
	}

	/**
	 * @return Returns the alignment.
	 */
	public int getAlignment() {
		return alignment;
	}

	public Graphics2D getGraphics() {
		return graphics;
	}

	/**
	 * @return Returns the height.
	 */
	public float getHeight() {
		return height;
	}

	/**
	 * @return Returns the image.
	 */
	public BufferedImage getImage() {
		return image;
	}

	/**
	 * @return Returns the layouter.
	 */
	public BilinearLayouter getLayouter() {
		return layouter;
	}

	/**
	 * @return Returns the width.
	 */
	public float getWidth() {
		return width;
	}

	/**
	 * Finishes the current page and starts the next one with the overflowed components.
	 */
	private void newPage(List<ILayoutComponent> overflow) {
		doProcessPage();
		reset();
		for (ILayoutComponent c : overflow) {
			getLayouter().add(c, true);
		}
	}

	/**
	 * Start a new text segment (page)
	 * 
	 */
	public void open() {
		reset();
	}

	/**
	 * start a new text segment (page)
	 * 
	 */
	protected void reset() {
		Rectangle2D rect = new Rectangle2D.Float(0, 0, getWidth(), getHeight());
		layouter = new BilinearLayouter(rect);
		getLayouter().setPrimaryAlignment(getAlignment());
		// Sizes are truncated to int, and BufferedImage throws IllegalArgumentException unless
		// both are positive.
		Font font = (getGraphics() != null) ? getGraphics().getFont() : null;
		BufferedImage image = new BufferedImage((int) getWidth(), (int) getHeight(), BufferedImage.TYPE_INT_RGB);
		setImage(image);
		Graphics2D graphics = (Graphics2D) image.getGraphics();
		setGraphics(graphics);
		if (font != null) {
			graphics.setFont(font);
		}
		graphics.setBackground(Color.white);
		graphics.setColor(Color.black);
		graphics.setClip((Shape) null);
		// clearRect fills with the background colour, white, set just above.
		getGraphics().clearRect(0, 0, (int) getWidth(), (int) getHeight());
	}

	/**
	 * @param newAlignment
	 *            The alignment to set.
	 */
	public void setAlignment(int newAlignment) {
		alignment = newAlignment;
	}

	public void setGraphics(Graphics2D newGraphics) {
		graphics = newGraphics;
	}

	/**
	 * @param newHeight
	 *            The height to set.
	 */
	public void setHeight(float newHeight) {
		height = newHeight;
	}

	/**
	 * @param newImage
	 *            The image to set.
	 */
	public void setImage(BufferedImage newImage) {
		image = newImage;
	}

	/**
	 * @param newLayouter
	 *            The layouter to set.
	 */
	public void setLayouter(BilinearLayouter newLayouter) {
		layouter = newLayouter;
	}

	/**
	 * @param newWidth
	 *            The width to set.
	 */
	public void setWidth(float newWidth) {
		width = newWidth;
	}

}
