/*
 * Keeps the PDF graphics state up to date as an interpreter or other caller invokes the ICSDevice
 * operator methods, without producing any output. The caller starts with open, which resets the
 * state and clears the save stack, and then calls one method per operator. The setters write into
 * the current GraphicsState. q pushes that object and continues on a copy, and Q pops it back. The
 * textState field is re-pointed to the current state's text state after every swap. Text operators
 * move the text and line matrices, using glyph widths from the current font. Painting, path and
 * marked-content methods are empty hooks for subclasses, and doXObject routes each XObject to a
 * hook by its type.
 */
package de.obvara.pdf.content;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDGlyphs;
import de.obvara.pdf.pd.PDCSDeviceCMYK;
import de.obvara.pdf.pd.PDCSDeviceGray;
import de.obvara.pdf.pd.PDCSDeviceRGB;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDExtGState;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.pd.PDPattern;
import de.obvara.pdf.pd.PDPostScript;
import de.obvara.pdf.pd.PDShading;
import de.obvara.pdf.pd.PDXObject;

import java.awt.geom.AffineTransform;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A device that paints nothing but keeps the graphics state as the operators change it (the
 * state stack of q/Q, the current transformation, colours, line and text parameters and the text
 * matrices). Subclasses look at the state when the operators they care for arrive.
 */
public class CSVirtualDevice implements ICSDevice {

	/**
	 * The live state that the setters modify. open, q and Q each replace the object held here, so
	 * callers must not keep a reference to it across those calls.
	 */
	protected GraphicsState graphicsState = new GraphicsState();

	/** the text state of {@link #graphicsState} */
	protected TextState textState = graphicsState.textState;

	/**
	 * Each entry is the state object that was current at a q. Entries are not modified after the
	 * push, because saveState continues on a copy.
	 */
	private final Deque<GraphicsState> stack = new ArrayDeque<>();

	/**
	 * Set by open and cleared by close; getInterpreter returns it.
	 */
	private ICSInterpreter interpreter;

	public CSVirtualDevice() {
		super();
	}

	/**
	 * Set the stroking colour space; the colour becomes the space's initial colour.
	 */
	protected void basicSetNonStrokeColorSpace(PDColorSpace colorSpace) {
		// Space and values change together, so the values get the component count of the new
		// space, for example four zeros plus K=1 for CMYK.
		graphicsState.nonStrokeColorSpace = colorSpace;
		graphicsState.nonStrokeColorValues = initialColor(colorSpace);
	}

	/**
	 * Counterpart for the stroking space, resetting the stroking values to the space's initial
	 * colour in the same way.
	 */
	protected void basicSetStrokeColorSpace(PDColorSpace colorSpace) {
		graphicsState.strokeColorSpace = colorSpace;
		graphicsState.strokeColorValues = initialColor(colorSpace);
	}

	@Override
	public void close() {
		// Only the interpreter link is dropped; the graphics state stays readable after
		// interpretation.
		interpreter = null;
	}

	@Override
	public void compatibilityBegin() {
	}

	@Override
	public void compatibilityEnd() {
	}

	/**
	 * [Do] with a form. Its content is not interpreted here.
	 */
	protected void doForm(COSName name, PDForm form) {
	}

	protected void doImage(COSName name, PDImage image) {
	}

	protected void doPostScript(COSName name, PDPostScript postScript) {
	}

	@Override
	public void doShading(COSName name, PDShading shading) {
	}

	/**
	 * Hands on to {@link #doForm}, {@link #doImage} or {@link #doPostScript}.
	 */
	@Override
	public void doXObject(COSName name, PDXObject xobject) {
		// A null xobject, for a name that was not found, or any other type matches no branch and
		// does nothing.
		if (xobject instanceof PDForm) {
			doForm(name, (PDForm) xobject);
		} else if (xobject instanceof PDImage) {
			doImage(name, (PDImage) xobject);
		} else if (xobject instanceof PDPostScript) {
			doPostScript(name, (PDPostScript) xobject);
		}
	}

	public GraphicsState getGraphicsState() {
		return graphicsState;
	}

	@Override
	public ICSInterpreter getInterpreter() {
		return interpreter;
	}

	/**
	 * The copy made by {@link #saveState()}.
	 */
	protected GraphicsState graphicsStateCopy(GraphicsState state) {
		// Subclasses override this to carry more data across q. The default copy leaves attributes
		// behind.
		return state.copy();
	}

	/**
	 * The initial colour of a colour space: black (0 in each component, 1 for K in CMYK); for
	 * other spaces 0 in each component.
	 */
	protected float[] initialColor(PDColorSpace colorSpace) {
		// The check compares against the singleton by identity, so only that instance gets K=1.
		if (colorSpace == PDCSDeviceCMYK.SINGLETON) {
			return new float[] { 0, 0, 0, 1 };
		}
		// A null space yields one component. A negative count is clamped to 0, so the array
		// creation cannot throw.
		int n = colorSpace == null ? 1 : Math.max(colorSpace.getNumberOfComponents(), 0);
		return new float[n];
	}

	@Override
	public void inlineImage(PDImage image) {
	}

	@Override
	public void markedContentBegin(COSName tag) {
	}

	@Override
	public void markedContentBeginProperties(COSName tag, COSName name, COSDictionary properties) {
	}

	@Override
	public void markedContentEnd() {
	}

	@Override
	public void markedContentPoint(COSName tag) {
	}

	@Override
	public void markedContentPointProperties(COSName tag, COSName name, COSDictionary properties) {
	}

	/**
	 * Start with the initial graphics state.
	 */
	@Override
	public void open(ICSInterpreter newInterpreter) {
		// Resetting here lets one device be reused for several streams, and stops unmatched q from
		// an earlier stream from leaking into the next.
		this.interpreter = newInterpreter;
		stack.clear();
		graphicsState = new GraphicsState();
		// Must follow the new GraphicsState; otherwise text setters would write into the discarded
		// object.
		textState = graphicsState.textState;
	}

	@Override
	public void pathClipEvenOdd() {
	}

	@Override
	public void pathClipNonZero() {
	}

	@Override
	public void pathClose() {
	}

	@Override
	public void pathCloseFillStrokeEvenOdd() {
	}

	@Override
	public void pathCloseFillStrokeNonZero() {
	}

	@Override
	public void pathCloseStroke() {
	}

	@Override
	public void pathEnd() {
	}

	@Override
	public void pathFillEvenOdd() {
	}

	@Override
	public void pathFillNonZero() {
	}

	@Override
	public void pathFillStrokeEvenOdd() {
	}

	@Override
	public void pathFillStrokeNonZero() {
	}

	@Override
	public void pathStroke() {
	}

	@Override
	public void penCurveToC(float x1, float y1, float x2, float y2, float x3, float y3) {
	}

	@Override
	public void penCurveToV(float x2, float y2, float x3, float y3) {
	}

	@Override
	public void penCurveToY(float x1, float y1, float x3, float y3) {
	}

	@Override
	public void penLineTo(float x, float y) {
	}

	@Override
	public void penMoveTo(float x, float y) {
	}

	@Override
	public void penRectangle(float x, float y, float width, float height) {
	}

	/**
	 * [Q] Back to the state saved by the matching [q]; an unmatched Q is ignored.
	 */
	@Override
	public void restoreState() {
		// Without this check, pop on an empty ArrayDeque would throw NoSuchElementException.
		if (stack.isEmpty()) {
			return;
		}
		// Every change made since the matching q is discarded with the replaced object.
		graphicsState = stack.pop();
		textState = graphicsState.textState;
	}

	@Override
	public void saveState() {
		// Pushing before replacing matters: the saved object keeps the values it had at q, and all
		// later changes go to the copy.
		stack.push(graphicsState);
		graphicsState = graphicsStateCopy(graphicsState);
		// Re-pointed after every swap; a stale reference would let Tc, Tf and the other text
		// setters modify the saved state.
		textState = graphicsState.textState;
	}

	/**
	 * Takes over line width, line cap, line join, miter limit, dash and font of gstate.
	 */
	@Override
	public void setExtendedState(COSName name, PDExtGState gstate) {
		// A null gstate, for a name that was not found, leaves everything unchanged.
		if (gstate == null) {
			return;
		}
		// Each getter takes the current value as its default, so a missing key keeps that
		// parameter as it is.
		graphicsState.lineWidth = gstate.getFieldFixed(PDExtGState.DK_LW, graphicsState.lineWidth);
		graphicsState.lineCap = gstate.getFieldInt(COSName.constant("LC"), graphicsState.lineCap);
		graphicsState.lineJoin = gstate.getFieldInt(COSName.constant("LJ"), graphicsState.lineJoin);
		graphicsState.miterLimit = gstate.getFieldFixed(COSName.constant("ML"), graphicsState.miterLimit);
		// The intent is replaced only when /RI gives a name; otherwise the current intent stays.
		COSName intent = gstate.cosGetField(COSName.constant("RI")).asName();
		if (intent != null) {
			graphicsState.renderingIntent = intent;
		}
	}

	@Override
	public void setFlatnessTolerance(float flatness) {
		graphicsState.flatnessTolerance = flatness;
	}

	@Override
	public void setLineCap(int capStyle) {
		graphicsState.lineCap = capStyle;
	}

	@Override
	public void setLineDash(float[] pattern, float phase) {
		// A null pattern becomes an empty array (a solid line). The clone keeps later changes to
		// the caller's array out of the state.
		graphicsState.dashPattern = pattern == null ? new float[0] : pattern.clone();
		graphicsState.dashPhase = phase;
	}

	@Override
	public void setLineJoin(int joinStyle) {
		graphicsState.lineJoin = joinStyle;
	}

	@Override
	public void setLineWidth(float lineWidth) {
		graphicsState.lineWidth = lineWidth;
	}

	@Override
	public void setMiterLimit(float miterLimit) {
		graphicsState.miterLimit = miterLimit;
	}

	@Override
	public void setNonStrokeColorCMYK(float c, float m, float y, float k) {
		// The space setter first resets the values to the initial colour, and the given components
		// then overwrite them.
		basicSetNonStrokeColorSpace(PDCSDeviceCMYK.SINGLETON);
		graphicsState.nonStrokeColorValues = new float[] { c, m, y, k };
	}

	@Override
	public void setNonStrokeColorGray(float gray) {
		basicSetNonStrokeColorSpace(PDCSDeviceGray.SINGLETON);
		graphicsState.nonStrokeColorValues = new float[] { gray };
	}

	@Override
	public void setNonStrokeColorRGB(float r, float g, float b) {
		basicSetNonStrokeColorSpace(PDCSDeviceRGB.SINGLETON);
		graphicsState.nonStrokeColorValues = new float[] { r, g, b };
	}

	/**
	 * [cs] An unknown colour space (null) leaves the state unchanged.
	 */
	@Override
	public void setNonStrokeColorSpace(COSName name, PDColorSpace colorSpace) {
		if (colorSpace != null) {
			basicSetNonStrokeColorSpace(colorSpace);
		}
	}

	@Override
	public void setNonStrokeColorValues(float[] values) {
		// The space is not changed, and the array is stored with whatever length it has. The clone
		// decouples it from the caller.
		graphicsState.nonStrokeColorValues = values.clone();
	}

	@Override
	public void setNonStrokeColorValues(float[] values, COSName name, PDPattern pattern) {
		// Only the components are kept; the pattern and its name are not recorded in the state.
		graphicsState.nonStrokeColorValues = values.clone();
	}

	@Override
	public void setRenderingIntent(COSName intent) {
		graphicsState.renderingIntent = intent;
	}

	@Override
	public void setStrokeColorCMYK(float c, float m, float y, float k) {
		basicSetStrokeColorSpace(PDCSDeviceCMYK.SINGLETON);
		graphicsState.strokeColorValues = new float[] { c, m, y, k };
	}

	@Override
	public void setStrokeColorGray(float gray) {
		basicSetStrokeColorSpace(PDCSDeviceGray.SINGLETON);
		graphicsState.strokeColorValues = new float[] { gray };
	}

	@Override
	public void setStrokeColorRGB(float r, float g, float b) {
		basicSetStrokeColorSpace(PDCSDeviceRGB.SINGLETON);
		graphicsState.strokeColorValues = new float[] { r, g, b };
	}

	@Override
	public void setStrokeColorSpace(COSName name, PDColorSpace colorSpace) {
		if (colorSpace != null) {
			basicSetStrokeColorSpace(colorSpace);
		}
	}

	@Override
	public void setStrokeColorValues(float[] values) {
		graphicsState.strokeColorValues = values.clone();
	}

	@Override
	public void setStrokeColorValues(float[] values, COSName name, PDPattern pattern) {
		graphicsState.strokeColorValues = values.clone();
	}

	@Override
	public void textAdjust(float thousandths) {
		// Example: thousandths 500, font size 12, scaling 100 gives tx = -500/1000*12*1 = -6, so a
		// positive number moves left. Only the text matrix moves; the line matrix stays.
		float tx = -thousandths / 1000f * textState.fontSize * textState.horizontalScaling / 100f;
		textState.transform.translate(tx, 0);
	}

	/**
	 * [BT] The text matrices start as identity.
	 */
	@Override
	public void textBegin() {
		// Both matrices are set to new identity objects, so each text object starts from the
		// origin of user space.
		textState.transform = new AffineTransform();
		textState.lineTransform = new AffineTransform();
	}

	@Override
	public void textEnd() {
	}

	@Override
	public void textLineMove(float tx, float ty) {
		// translate multiplies on the right, so (tx, ty) is measured in the line matrix's own
		// coordinates. With a line matrix scaled by 2, Td 10 0 moves 20 in user space. The text
		// matrix then restarts as a copy of the new line start.
		textState.lineTransform.translate(tx, ty);
		textState.transform = new AffineTransform(textState.lineTransform);
	}

	@Override
	public void textLineNew() {
		// Example: with leading 14, T* acts as Td 0 -14, which moves one line down.
		textLineMove(0, -textState.leading);
	}

	@Override
	public void textMoveTo(float x, float y) {
		// Absolute, unlike textLineMove: both matrices become a pure translation, and any earlier
		// scale or rotation is dropped.
		textState.lineTransform = AffineTransform.getTranslateInstance(x, y);
		textState.transform = new AffineTransform(textState.lineTransform);
	}

	@Override
	public void textSetCharSpacing(float charSpacing) {
		textState.charSpacing = charSpacing;
	}

	@Override
	public void textSetFont(COSName name, PDFont font, float size) {
		// A null font is stored as well; textWidth then returns 0, so shown text does not move the
		// position.
		textState.font = font;
		textState.fontSize = size;
	}

	@Override
	public void textSetHorizontalScaling(float scaling) {
		textState.horizontalScaling = scaling;
	}

	@Override
	public void textSetLeading(float leading) {
		textState.leading = leading;
	}

	@Override
	public void textSetRenderingMode(int renderingMode) {
		textState.renderingMode = renderingMode;
	}

	@Override
	public void textSetRise(float rise) {
		textState.rise = rise;
	}

	@Override
	public void textSetTransform(float a, float b, float c, float d, float e, float f) {
		// The line matrix is set to a separate copy, so later Td and T* start from this matrix.
		textState.transform = new AffineTransform(a, b, c, d, e, f);
		textState.lineTransform = new AffineTransform(textState.transform);
	}

	@Override
	public void textSetWordSpacing(float wordSpacing) {
		textState.wordSpacing = wordSpacing;
	}

	/**
	 * [Tj] Moves the text position behind the shown glyphs.
	 */
	@Override
	public void textShow(byte[] text, int offset, int length) {
		// The advance is applied along the x axis of text space only.
		textState.transform.translate(textWidth(text, offset, length), 0);
	}

	/**
	 * The horizontal displacement of showing text[offset..offset+length) in text space: glyph
	 * widths at the font size plus character and word spacing, horizontally scaled.
	 */
	protected float textWidth(byte[] text, int offset, int length) {
		PDFont font = textState.font;
		// With no font the width is 0.
		if (font == null) {
			return 0;
		}
		float width = 0;
		// The stream covers only the slice. getNextGlyphsEncoded reads one character code per call
		// and returns null at the end of the slice.
		ByteArrayInputStream in = new ByteArrayInputStream(text, offset, length);
		try {
			PDGlyphs glyphs;
			while ((glyphs = font.getNextGlyphsEncoded(in)) != null) {
				// Example: glyph width 500, size 12 and Tc 1 give 500/1000*12 + 1 = 7.
				float w = glyphs.getWidth() / 1000f * textState.fontSize + textState.charSpacing;
				// Word spacing applies only to a single-byte code 32, following the PDF rule for
				// Tw; a two-byte code with value 32 gets none.
				if (glyphs.getBytes().length == 1 && glyphs.getCodepoint() == 32) {
					w += textState.wordSpacing;
				}
				width += w;
			}
		} catch (IOException e) {
			// not from a byte array
		}
		// Scaling is applied once to the sum. Example: a sum of 20 at Tz 50 gives 10.
		return width * textState.horizontalScaling / 100f;
	}

	@Override
	public void textT3SetGlyphWidth(float x, float y) {
	}

	@Override
	public void textT3SetGlyphWidthBB(float x, float y, float llx, float lly, float urx, float ury) {
	}

	/**
	 * [cm] The matrix is concatenated to the current transformation.
	 */
	@Override
	public void transform(float a, float b, float c, float d, float e, float f) {
		// concatenate computes current × new, so the new matrix acts on coordinates before the
		// current transformation does.
		graphicsState.transform.concatenate(new AffineTransform(a, b, c, d, e, f));
	}
}
