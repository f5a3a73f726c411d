package de.obvara.pdf.content.common;

import de.obvara.pdf.content.CSVirtualDevice;
import de.obvara.pdf.content.ICSInterpreter;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDImage;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * A device collecting the bounding box (in device space) of what is painted: path points of
 * painted paths, the boxes of shown text (advance width by ascent to descent) and the unit square
 * of images and form bounding boxes.
 */
public class CSBoundingBoxCollector extends CSVirtualDevice {

	private Rectangle2D boundingBox;

	private Rectangle2D path;

	private float startX;

	private float startY;

	private float currentX;

	private float currentY;

	public CSBoundingBoxCollector() {
		super();
	}

	protected void add(Rectangle2D userRect) {
		Rectangle2D rect = graphicsState.transform.createTransformedShape(userRect).getBounds2D();
		if (boundingBox == null) {
			boundingBox = rect;
		} else {
			boundingBox.add(rect);
		}
	}

	protected void addPathPoint(float x, float y) {
		if (path == null) {
			path = new Rectangle2D.Float(x, y, 0, 0);
		} else {
			path.add(x, y);
		}
		currentX = x;
		currentY = y;
	}

	@Override
	protected void doForm(de.obvara.pdf.cos.COSName name, PDForm form) {
		if (form.getBoundingBox() != null) {
			add(form.getBoundingBox().toNormalizedRectangle());
		}
	}

	@Override
	protected void doImage(de.obvara.pdf.cos.COSName name, PDImage image) {
		add(new Rectangle2D.Float(0, 0, 1, 1));
	}

	/**
	 * The bounding box of all painted so far, or null if nothing was painted.
	 */
	public Rectangle2D getBoundingBox() {
		return boundingBox;
	}

	@Override
	public void inlineImage(PDImage image) {
		add(new Rectangle2D.Float(0, 0, 1, 1));
	}

	@Override
	public void open(ICSInterpreter interpreter) {
		super.open(interpreter);
		boundingBox = null;
		path = null;
	}

	protected void paintPath() {
		if (path != null) {
			add(path);
		}
		path = null;
	}

	@Override
	public void pathClose() {
		currentX = startX;
		currentY = startY;
	}

	@Override
	public void pathCloseFillStrokeEvenOdd() {
		paintPath();
	}

	@Override
	public void pathCloseFillStrokeNonZero() {
		paintPath();
	}

	@Override
	public void pathCloseStroke() {
		paintPath();
	}

	@Override
	public void pathEnd() {
		path = null;
	}

	@Override
	public void pathFillEvenOdd() {
		paintPath();
	}

	@Override
	public void pathFillNonZero() {
		paintPath();
	}

	@Override
	public void pathFillStrokeEvenOdd() {
		paintPath();
	}

	@Override
	public void pathFillStrokeNonZero() {
		paintPath();
	}

	@Override
	public void pathStroke() {
		paintPath();
	}

	@Override
	public void penCurveToC(float x1, float y1, float x2, float y2, float x3, float y3) {
		addPathPoint(x1, y1);
		addPathPoint(x2, y2);
		addPathPoint(x3, y3);
	}

	@Override
	public void penCurveToV(float x2, float y2, float x3, float y3) {
		addPathPoint(x2, y2);
		addPathPoint(x3, y3);
	}

	@Override
	public void penCurveToY(float x1, float y1, float x3, float y3) {
		addPathPoint(x1, y1);
		addPathPoint(x3, y3);
	}

	@Override
	public void penLineTo(float x, float y) {
		if (path == null) {
			addPathPoint(currentX, currentY);
		}
		addPathPoint(x, y);
	}

	@Override
	public void penMoveTo(float x, float y) {
		addPathPoint(x, y);
		startX = x;
		startY = y;
	}

	@Override
	public void penRectangle(float x, float y, float width, float height) {
		addPathPoint(x, y);
		addPathPoint(x + width, y + height);
		startX = x;
		startY = y;
	}

	/**
	 * The glyphs' box: from the text position along the advance width, from descent to ascent
	 * (raised by the rise), through text matrix and current transformation.
	 */
	@Override
	public void textShow(byte[] text, int offset, int length) {
		PDFont font = textState.font;
		float width = textWidth(text, offset, length);
		if (font != null && length > 0) {
			float size = textState.fontSize;
			float descent = font.getDescent() / 1000f * size + textState.rise;
			float ascent = font.getAscent() / 1000f * size + textState.rise;
			AffineTransform saved = graphicsState.transform;
			graphicsState.transform = new AffineTransform(saved);
			graphicsState.transform.concatenate(textState.transform);
			add(new Rectangle2D.Float(Math.min(0, width), descent, Math.abs(width), ascent - descent));
			graphicsState.transform = saved;
		}
		textState.transform.translate(width, 0);
	}

	/**
	 * Show text in the current font (encoded by the font).
	 */
	public void textShow(String text) {
		if (textState.font == null) {
			return;
		}
		byte[] codes = textState.font.encode(text);
		textShow(codes, 0, codes.length);
	}
}
