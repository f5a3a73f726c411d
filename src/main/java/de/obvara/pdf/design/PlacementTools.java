package de.obvara.pdf.design;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.enumeration.common.EnumAlignment;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Where a new annotation goes on a page.
 */
public class PlacementTools {

	static public final float DEFAULT_WIDTH = 150;

	static public final float DEFAULT_HEIGHT = 50;

	/**
	 * The rectangle (default user space) of an annotation of size at position on page. Position
	 * is the lower left corner as seen on the unrotated page; without a position the box is
	 * aligned in the crop box (weights 0, 50, 100: start, center, end; vertical start is the
	 * top). If adjustForRotate, position and size are taken as seen on the rotated page.
	 */
	static public CDSRectangle createRectangle(PDPage page, Point2D position, Point2D size, EnumAlignment hAlign,
			EnumAlignment vAlign, boolean adjustForRotate) {
		Rectangle2D crop = page.getCropBox().toNormalizedRectangle();
		int rotate = ((page.getRotate() % 360) + 360) % 360;
		boolean swap = adjustForRotate && (rotate == 90 || rotate == 270);
		double pageW = swap ? crop.getHeight() : crop.getWidth();
		double pageH = swap ? crop.getWidth() : crop.getHeight();
		double w = size == null ? DEFAULT_WIDTH : size.getX();
		double h = size == null ? DEFAULT_HEIGHT : size.getY();
		double x;
		double y;
		if (position != null) {
			x = position.getX();
			y = position.getY();
		} else {
			double hw = hAlign == null ? 0 : hAlign.getWeight() / 100.0;
			double vw = vAlign == null ? 0 : vAlign.getWeight() / 100.0;
			x = (pageW - w) * hw;
			y = (pageH - h) * (1 - vw);
		}
		// (x, y, w, h) in the viewed page space; map back to user space
		double llx;
		double lly;
		double urx;
		double ury;
		if (!adjustForRotate || rotate == 0) {
			llx = x;
			lly = y;
			urx = x + w;
			ury = y + h;
		} else if (rotate == 90) {
			llx = crop.getWidth() - y - h;
			lly = x;
			urx = crop.getWidth() - y;
			ury = x + w;
		} else if (rotate == 180) {
			llx = crop.getWidth() - x - w;
			lly = crop.getHeight() - y - h;
			urx = crop.getWidth() - x;
			ury = crop.getHeight() - y;
		} else {
			llx = y;
			lly = crop.getHeight() - x - w;
			urx = y + h;
			ury = crop.getHeight() - x;
		}
		return new CDSRectangle((float) (crop.getMinX() + llx), (float) (crop.getMinY() + lly),
				(float) (crop.getMinX() + urx), (float) (crop.getMinY() + ury));
	}

	private PlacementTools() {
	}
}
