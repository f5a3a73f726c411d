package de.obvara.pdfium;

import de.obvara.nativec.PseudoObject;
import de.obvara.pdfium.nativec.FPDF_BITMAP;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * A bitmap to which pages can be rendered.
 * <p>
 * Instances of this type <em>MUST</em> be explicitely closed/freed by calling
 * {@link #close()} to avoid resource leakage.
 */
public class FpdfBitmap extends PseudoObject<FPDF_BITMAP> implements
		AutoCloseable {
	public FpdfBitmap(FPDF_BITMAP nativeObject) {
		super(nativeObject);
	}

	/**
	 * Destroy the bitmap by freing all pdfium related native resources.
	 * 
	 * An alternative to explicitely {@link #destroy()} is to use
	 * try-with-resources
	 * 
	 * <pre>
	 * try (FpdfBitmap nativeBitmap = Fpdfview.createBitmap(...)) {
	 * 	...
	 * }
	 * </pre>
	 */
	@Override
	public void close() {
		destroy();
	}

	public void destroy() {
		Fpdfview.destroyBitmap(this);
	}

	public void fillRect(int width, int height, int color) {
		Fpdfview.fillBitmapRect(this, width, height, color);
	}

	public byte[] getBuffer() {
		// The byte count is stride times height rather than width times bytes per pixel, because
		// each row may carry padding. For 3 bytes per pixel and width 10, the stride is (30 + 3) &
		// ~3 = 32.
		int size = getStride() * getHeight();
		return Fpdfview.getBitmapBuffer(this, size);
	}

	private int getHeight() {
		return Fpdfview.getBitmapHeight(this);
	}

	public int getStride() {
		return Fpdfview.getBitmapStride(this);
	}

	private int getWidth() {
		return Fpdfview.getBitmapWidth(this);
	}

	@SuppressWarnings("javadoc")
	public void renderPage(FpdfPage page, AffineTransform transform) {
		renderPage(page, transform, 0);
	}

	@SuppressWarnings("javadoc")
	public void renderPage(FpdfPage page, AffineTransform transform, int flags) {
		// The clip covers the whole bitmap, from (0, 0) to its width and height, so the transform
		// alone decides which part of the page lands where.
		Fpdfview.renderPage(this, page, transform, new Rectangle2D.Float(0.0f,
				0.0f, getWidth(), getHeight()), flags);
	}

	public void renderPage(FpdfPage page, int startX, int startY, int sizeX,
			int sizeY) {
		Fpdfview.renderPage(this, page, startX, startY, sizeX, sizeY, 0);
	}

	public void renderPage(FpdfPage page, int startX, int startY, int sizeX,
			int sizeY, int flags) {
		Fpdfview.renderPage(this, page, startX, startY, sizeX, sizeY, flags);
	}

}
