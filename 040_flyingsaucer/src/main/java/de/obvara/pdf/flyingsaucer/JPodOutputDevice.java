/*
 * Renders Flying Saucer drawing calls into the content stream of one PDF page at a time. beginPage
 * sizes the media box and builds a transform from layout units to PDF points with the y axis
 * flipped. beginPageContent then shifts by the margins and clips to the content area, and each
 * draw method maps its coordinates through that shared transform. Graphics states are saved at
 * page start and around images, and are restored by setClip and endPage, so saves and restores
 * stay paired.
 */
package de.obvara.pdf.flyingsaucer;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.platform.cwt.image.awt.ImageConverterAwt2Pdf;

import java.awt.BasicStroke;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;

import org.xhtmlrenderer.css.parser.FSCMYKColor;
import org.xhtmlrenderer.css.parser.FSColor;
import org.xhtmlrenderer.css.parser.FSRGBColor;
import org.xhtmlrenderer.css.style.CssContext;
import org.xhtmlrenderer.css.style.derived.RectPropertySet;
import org.xhtmlrenderer.extend.FSImage;
import org.xhtmlrenderer.extend.ReplacedElement;
import org.xhtmlrenderer.render.AbstractOutputDevice;
import org.xhtmlrenderer.render.BlockBox;
import org.xhtmlrenderer.render.FSFont;
import org.xhtmlrenderer.render.InlineText;
import org.xhtmlrenderer.render.JustificationInfo;
import org.xhtmlrenderer.render.PageBox;
import org.xhtmlrenderer.render.RenderingContext;

public class JPodOutputDevice extends AbstractOutputDevice {

	private CSCreator csCreator;

	/**
	 * Must be a JPodFSFont when drawString runs, because drawString casts it to get the PDF font.
	 */
	private FSFont font;

	/**
	 * Device-space intersection of the clips applied since the last setClip. Null means no clip.
	 */
	private Area transformedClip;

	/**
	 * The last user-space shape passed to clip or setClip, which getClip returns.
	 */
	private Shape clip;

	/**
	 * Rebuilt by beginPage, and changed in place by beginPageContent and translate.
	 */
	private AffineTransform transform;

	/**
	 * Layout units per PDF point. setDpi derives it, for example 144 dpi gives 2.0.
	 */
	private float scale = 1.0f;

	private int dpp = 1;

	private int dpi = 72;

	private int height;

	private int width;

	private int contentHeight;

	private int contentWidth;

	private RectPropertySet margin;

	private int paintingTop;

	private PDPage page;

	private Stroke stroke;

	public final static float PDF_DPI = 72.0f;

	public JPodOutputDevice() {
		super();
	}

	/**
	 * Call after setDpi and before any drawing, because the media box and the transform read the
	 * current scale. Example: at scale 2 and height 1684, layout point (100,0) maps to (50,842),
	 * on the top edge of the PDF page.
	 */
	public void beginPage(CssContext c, PDPage pdPage, PageBox fsPage) {
		this.page = pdPage;
		this.height = fsPage.getHeight(c);
		this.width = fsPage.getWidth(c);
		this.contentHeight = fsPage.getContentHeight(c);
		this.contentWidth = fsPage.getContentWidth(c);
		this.margin = fsPage.getMargin(c);
		this.paintingTop = fsPage.getPaintingTop();
		// prepare the pdf page with the given page dimensions
		pdPage.setMediaBox(new CDSRectangle(0, 0, width / getScale(), height
				/ getScale()));
		csCreator = CSCreator.createNew(pdPage);
		// initial affine transformation
		// (1) flip coordinate system and position to upper left corner
		// (2) take dpi and zooming factor into account
		transform = new AffineTransform();
		transform.scale(1.0 / getScale(), 1.0 / getScale());
		transform.translate(0, height);
		transform.scale(1, -1);
		csCreator.setDeviceTransform(transform);
		// the state without a clip, which setClip restores
		csCreator.saveState();
	}

	/**
	 * Requires beginPage first, since it reads the margins and extends that transform. Content at
	 * y equal to paintingTop lands on the top margin line, and the clip keeps drawing inside the
	 * content box.
	 */
	public void beginPageContent() {
		// affine transform for content
		// (1) translate by margin
		transform.translate(margin.left(), -paintingTop + margin.top());
		// (2) embed in clip to avoid any drawing beyond the margins
		clip(new Rectangle(0, paintingTop, contentWidth, contentHeight));
	}

	@Override
	public void clip(Shape s) {
		// The untransformed shape is kept for getClip, while the transformed shape is intersected
		// into transformedClip and emitted as a PDF clip. Clips therefore only narrow until
		// setClip is called.
		if (s != null) {
			clip = s;
			s = transform.createTransformedShape(s);
		}
		if (transformedClip == null) {
			transformedClip = new Area(s);
		} else {
			transformedClip.intersect(new Area(s));
		}
		// the PDF clip is intersected with the path as well
		clipPath(s);
	}

	/**
	 * Emits the transformed shape as a clipping path.
	 */
	private void clipPath(Shape s) {
		// The transform is null because the shape is already in device space. The clip uses the
		// nonzero winding rule.
		path(s.getPathIterator(null));
		csCreator.pathClipNonZero();
	}

	@Override
	public void draw(Shape shape) {
		// The iterator applies the transform itself, so curve control points map exactly into
		// device space.
		path(shape.getPathIterator(transform));
		csCreator.pathStroke();
	}

	@Override
	public void drawBorderLine(Shape shape, int side, int width, boolean solid) {
		// Only the bounding box is used. Side 1 draws its top edge, 2 the left, 8 the right and 4
		// the bottom, and any other value draws nothing. Example: bounds (10,20,100,5) with side 4
		// draw a line from (10,25) to (110,25).
		Rectangle bounds = shape.getBounds();
		int x = bounds.x;
		int y = bounds.y;
		int w = bounds.width;
		int h = bounds.height;
		// FIXME; line width ignored
		if (side == 1) { // top
			drawLine(x, y, x + w, y);
		} else if (side == 2) { // left
			drawLine(x, y, x, y + h);
		} else if (side == 8) { // right
			drawLine(x + w, y, x + w, y + h);
		} else if (side == 4) { // bottom
			drawLine(x, y + h, x + w, y + h);
		}
	}

	@Override
	public void drawImage(FSImage fsImage, int x, int y) {
		// Sizes are multiplied by dpp, and an image with no area emits nothing. The image must be
		// a JPodFSImage, or the cast fails.
		int width = fsImage.getWidth() * getDpp();
		int height = fsImage.getHeight() * getDpp();
		if (width <= 0 || height <= 0) {
			return;
		}
		ImageConverterAwt2Pdf converter = new ImageConverterAwt2Pdf(
				((JPodFSImage) fsImage).getBufferedImage());
		converter.setPreferJpeg(true);
		PDImage pdImage = converter.getPDImage();
		csCreator.saveState();
		float[] coords = new float[] { x, y, x + width, y + height };
		transform.transform(coords, 0, coords, 0, 2);
		// An image XObject fills the unit square, so this matrix stretches it over the transformed
		// box, with the origin at the box's lower left. Example at scale 1 and height 842: x 10, y
		// 20 and size 100 by 50 give corners (10,822) and (110,772), so the matrix is 100 0 0 50
		// 10 772.
		csCreator.transform(coords[2] - coords[0], 0, 0, coords[1] - coords[3],
				coords[0], coords[3]);
		csCreator.doXObject(null, pdImage);
		csCreator.restoreState();
	}

	protected void drawLine(int x1, int y1, int x2, int y2) {
		float[] coords = new float[] { x1, y1, x2, y2 };
		transform.transform(coords, 0, coords, 0, 2);
		csCreator.penMoveTo(coords[0], coords[1]);
		csCreator.penLineTo(coords[2], coords[3]);
		csCreator.pathStroke();
	}

	@Override
	public void drawOval(int x, int y, int width, int height) {
		float[] coords = new float[] { x, y, x + width, y + height };
		transform.transform(coords, 0, coords, 0, 2);
		csCreator.penEllipse(coords[0], coords[1], (coords[2] - coords[0]) / 2,
				(coords[3] - coords[1]) / 2);
		csCreator.pathStroke();
	}

	@Override
	public void drawRect(int x, int y, int width, int height) {
		float[] coords = new float[] { x, y, x + width, y + height };
		transform.transform(coords, 0, coords, 0, 2);
		// After the y flip the height is negative. For example, y 20 and height 50 at page height
		// 842 give 822 and 772, so the height is -50 and the box is the same.
		csCreator.penRectangle(coords[0], coords[1], coords[2] - coords[0],
				coords[3] - coords[1]);
		csCreator.pathStroke();
	}

	@Override
	public void drawSelection(RenderingContext c, InlineText inlineText) {
		throw new UnsupportedOperationException();
	}

	public void drawString(byte[] textBytes, float x, float y,
			JustificationInfo info) {
		// Only the start point is mapped. The font size is divided by scale on every call, so size
		// 16 at scale 1.333 becomes 12 points.
		float[] coords = new float[] { x, y };
		transform.transform(coords, 0, coords, 0, 1);
		csCreator.textSetFont(null, ((JPodFSFont) font).getPdFont(),
				font.getSize2D() / scale);
		csCreator.textLineMoveTo(coords[0], coords[1]);
		csCreator.textShow(textBytes, 0, textBytes.length);
		// FIXME; text decoration and justification ignored
	}

	public void endPage() {
		// Pops the state saved in beginPage, then closes this page's content stream.
		csCreator.restoreState();
		csCreator.close();
	}

	public void endPageContent() {
	}

	@Override
	public void fill(Shape shape) {
		// FIXME; fill mode ignored, evenodd / winding
		path(shape.getPathIterator(transform));
		csCreator.pathFillEvenOdd();
	}

	/**
	 * Emits the path's segments. A quadratic segment is drawn as the equal cubic curve, which
	 * needs the current point.
	 */
	private void path(PathIterator points) {
		// Worked quadratic: from (0,0) with control (3,3) to (6,0), the cubic controls are (2,2)
		// and (4,2), each two thirds of the way toward the quadratic control.
		float[] coords = new float[6];
		// current point and subpath start
		float[] last = new float[4];
		while (!points.isDone()) {
			int segtype = points.currentSegment(coords);
			switch (segtype) {
			case PathIterator.SEG_MOVETO:
				csCreator.penMoveTo(coords[0], coords[1]);
				last[0] = last[2] = coords[0];
				last[1] = last[3] = coords[1];
				break;
			case PathIterator.SEG_LINETO:
				csCreator.penLineTo(coords[0], coords[1]);
				last[0] = coords[0];
				last[1] = coords[1];
				break;
			case PathIterator.SEG_QUADTO:
				csCreator.penCurveToC(last[0] + 2 * (coords[0] - last[0]) / 3,
						last[1] + 2 * (coords[1] - last[1]) / 3,
						coords[2] + 2 * (coords[0] - coords[2]) / 3,
						coords[3] + 2 * (coords[1] - coords[3]) / 3, coords[2],
						coords[3]);
				last[0] = coords[2];
				last[1] = coords[3];
				break;
			case PathIterator.SEG_CUBICTO:
				csCreator.penCurveToC(coords[0], coords[1], coords[2],
						coords[3], coords[4], coords[5]);
				last[0] = coords[4];
				last[1] = coords[5];
				break;
			case PathIterator.SEG_CLOSE:
				csCreator.pathClose();
				last[0] = last[2];
				last[1] = last[3];
				break;
			}
			points.next();
		}
	}

	@Override
	public void fillOval(int x, int y, int width, int height) {
		// Same geometry as drawOval, filled with the even-odd rule.
		float[] coords = new float[] { x, y, x + width, y + height };
		transform.transform(coords, 0, coords, 0, 2);
		csCreator.penEllipse(coords[0], coords[1], (coords[2] - coords[0]) / 2,
				(coords[3] - coords[1]) / 2);
		csCreator.pathFillEvenOdd();
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		// Same geometry as drawRect, filled with the even-odd rule.
		float[] coords = new float[] { x, y, x + width, y + height };
		transform.transform(coords, 0, coords, 0, 2);
		csCreator.penRectangle(coords[0], coords[1], coords[2] - coords[0],
				coords[3] - coords[1]);
		csCreator.pathFillEvenOdd();
	}

	@Override
	public Shape getClip() {
		return clip;
	}

	public int getDpi() {
		return dpi;
	}

	public int getDpp() {
		return dpp;
	}

	public FSFont getFont() {
		return font;
	}

	public PDPage getPage() {
		return page;
	}

	@Override
	public Object getRenderingHint(RenderingHints.Key key) {
		return null;
	}

	public float getScale() {
		return scale;
	}

	@Override
	public Stroke getStroke() {
		return stroke;
	}

	public AffineTransform getTransform() {
		return transform;
	}

	@Override
	public boolean isSupportsCMYKColors() {
		return false;
	}

	@Override
	public boolean isSupportsSelection() {
		return false;
	}

	@Override
	public void paintReplacedElement(RenderingContext c, BlockBox box) {
		ReplacedElement element = box.getReplacedElement();
		// Replaced elements of any other type are skipped without painting.
		if (element instanceof IJPodReplacedElement) {
			((IJPodReplacedElement) element).paint(c, this, box);
		}

	}

	/**
	 * Unlike clip, this replaces the current clip instead of narrowing it: the state saved at
	 * beginPage, which has no clip, is restored and saved again. A null shape removes the clip.
	 * The restored state also resets colors and line dash, which are set again before use.
	 */
	@Override
	public void setClip(Shape s) {
		csCreator.restoreState();
		csCreator.saveState();
		clip = s;
		if (s != null) {
			s = transform.createTransformedShape(s);
		}
		if (s == null) {
			transformedClip = null;
		} else {
			transformedClip = new Area(s);
			clipPath(s);
		}
	}

	@Override
	public void setColor(FSColor color) {
		if (color instanceof FSRGBColor) {
			FSRGBColor rgb = (FSRGBColor) color;
			// Channels scale from 0..255 to 0..1, so 128 becomes about 0.502. Stroke and fill
			// colors are always set together.
			float red = rgb.getRed() / 255.0f;
			float green = rgb.getGreen() / 255.0f;
			float blue = rgb.getBlue() / 255.0f;
			csCreator.setStrokeColorRGB(red, green, blue);
			csCreator.setNonStrokeColorRGB(red, green, blue);
		} else if (color instanceof FSCMYKColor) {
			FSCMYKColor cmyk = (FSCMYKColor) color;
			float cyan = cmyk.getCyan() / 255.0f;
			float magenta = cmyk.getMagenta() / 255.0f;
			float yellow = cmyk.getYellow() / 255.0f;
			float black = cmyk.getBlack() / 255.0f;
			csCreator.setStrokeColorCMYK(cyan, magenta, yellow, black);
			csCreator.setNonStrokeColorCMYK(cyan, magenta, yellow, black);
		} else {
			throw new IllegalArgumentException(
					"internal error: unsupported color class "
							+ color.getClass());
		}
	}

	public void setDpi(int dpi) {
		// Also sets the scale, so 96 dpi gives 1.333. beginPage reads the scale for the media box
		// and transform, and drawString reads it on every call.
		this.dpi = dpi;
		setScale(dpi / PDF_DPI);
	}

	public void setDpp(int dpp) {
		this.dpp = dpp;
	}

	@Override
	public void setFont(FSFont font) {
		this.font = font;
	}

	@Override
	public void setRenderingHint(RenderingHints.Key key, Object value) {
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	@Override
	public void setStroke(Stroke s) {
		stroke = s;
		// Only the dash pattern is passed on. A missing dash array becomes an empty one, which
		// means a solid line.
		if (stroke instanceof BasicStroke) {
			BasicStroke basicStroke = (BasicStroke) stroke;
			float[] dashArray = basicStroke.getDashArray();
			if (dashArray == null) {
				dashArray = new float[0];
			}
			csCreator.setLineDash(dashArray, basicStroke.getDashPhase());
		} else {
			// FIXME: handle strokes that are not BasicStroke
			csCreator.setLineDash(new float[0], 0);
		}
	}

	@Override
	public void translate(double tx, double ty) {
		// Changes the shared transform in place, so the offset stays for all later drawing until
		// beginPage builds a new transform.
		transform.translate(tx, ty);
	}
}
