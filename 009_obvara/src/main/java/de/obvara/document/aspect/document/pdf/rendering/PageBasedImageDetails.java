/*
 * Computes the pixel size of one rendered PDF page. The constructor looks up the page and takes
 * its normalized crop box. It turns the box extent through the page-space transform, so page
 * rotation is respected. It may replace the scale to fit a maximum size, then stores the rounded
 * dimension that renderers check and draw into.
 */
package de.obvara.document.aspect.document.pdf.rendering;

import de.obvara.document.aspect.type.rendering.RenderingParameters;
import de.obvara.document.type.pdf.PDFDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

/**
 * Provides image details based on the rendering input parameters and page
 * specific details.
 */
public class PageBasedImageDetails extends ImageDetails {
	private PDFDocument document;
	private PDPage page;
	private int pageIndex;
	private Rectangle2D pageRect;
	private AffineTransform rotateTransform;

	public PageBasedImageDetails(PDFDocument document, int pageIndex, RenderingParameters renderParams) {
		super(renderParams);
		this.document = Objects.requireNonNull(document);
		this.pageIndex = pageIndex;
		PDDocument pdDocument = (PDDocument) document.getImpl();
		// Throws IllegalArgumentException if the page tree has no page at this index.
		page = pdDocument.getPageTree().getPageAt(pageIndex);
		if (page == null) {
			throw new IllegalArgumentException("invalid page index " + pageIndex);
		}
		pageRect = page.getCropBox().toNormalizedRectangle();
		rotateTransform = PDFGeometryTools.createPageSpace(page);
		double[] extent = new double[] { pageRect.getWidth(), pageRect.getHeight() };
		// IMPORTANT: respect page rotation here
		getRotateTransform().deltaTransform(extent, 0, extent, 0, 1);
		// For a rotated page the delta transform can swap width and height and make them negative,
		// so absolute values are taken.
		double width = extent[0] >= 0 ? extent[0] : (0d - extent[0]);
		double height = extent[1] >= 0 ? extent[1] : (0d - extent[1]);
		Dimension2D maxSize = renderParams.getMaxSize();
		if (maxSize != null) {
			// In ImageDetails a scale of -1 means unset; here the scale is then chosen to fit the
			// page into maxSize while keeping its ratio. Example: 612x792 into 400x400 gives
			// min(0.654, 0.505) = 0.505, and so a 309x400 image.
			if (renderParams.getScale() == -1) {
				// no explicit scale set in renderParams: scale to fit blindly
				// keeping ratio
				double horizontalScale = maxSize.getWidth() / width;
				double verticalScale = maxSize.getHeight() / height;
				setScale(Math.min(horizontalScale, verticalScale));
			} 
		}
		double imageWidth = width * getScale();
		double imageHeight = height * getScale();
		if (maxSize != null) {
			// Each axis is clamped on its own, so with an explicit scale the ratio can change.
			// Example: scale 50 (0.5) on 612x792 with maxSize 200x200 gives 200x200.
			imageWidth = Math.min(imageWidth, maxSize.getWidth());
			imageHeight = Math.min(imageHeight, maxSize.getHeight());
		}
		setImageDimension(new Dimension((int) Math.round(imageWidth), (int) Math.round(imageHeight)));
	}

	/**
	 * @return Returns the document.
	 */
	public PDFDocument getDocument() {
		return document;
	}

	/**
	 * @return Returns the page.
	 */
	public PDPage getPage() {
		return page;
	}

	/**
	 * @return Returns the pageIndex.
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * @return Returns the rotateTransform.
	 */
	public AffineTransform getRotateTransform() {
		return rotateTransform;
	}

}
