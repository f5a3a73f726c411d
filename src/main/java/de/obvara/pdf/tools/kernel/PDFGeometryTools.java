package de.obvara.pdf.tools.kernel;

import de.obvara.pdf.pd.PDPage;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Page geometry tools.
 */
public class PDFGeometryTools {

	/**
	 * The transform from a page's user space to its page space: the crop box's lower left
	 * corner becomes the origin and the page is turned by its /Rotate (clockwise, as viewers show
	 * it), y pointing up.
	 */
	static public AffineTransform createPageSpace(PDPage page) {
		Rectangle2D crop = page.getCropBox().toNormalizedRectangle();
		double w = crop.getWidth();
		double h = crop.getHeight();
		int rotate = ((page.getRotate() % 360) + 360) % 360;
		AffineTransform result;
		switch (rotate) {
		case 90:
			result = new AffineTransform(0, -1, 1, 0, 0, w);
			break;
		case 180:
			result = new AffineTransform(-1, 0, 0, -1, w, h);
			break;
		case 270:
			result = new AffineTransform(0, 1, -1, 0, h, 0);
			break;
		default:
			result = new AffineTransform();
		}
		result.translate(-crop.getMinX(), -crop.getMinY());
		return result;
	}

	private PDFGeometryTools() {
	}
}
