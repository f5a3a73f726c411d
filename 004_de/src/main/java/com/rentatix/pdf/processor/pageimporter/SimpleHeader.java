/*
 * Stamps a text header onto a PDF page. markPage builds a form XObject inset 10 units from the
 * crop box and appends a content stream that draws it under the name "Header". createForm resolves
 * the template text for that page, and drawText lays it out in a builtin font with the configured
 * size, colour, alignment and line limit. drawText then fits the laid-out block into the form box,
 * paints a white rectangle behind the lines and writes the text over it. Colour components are
 * stored on a 0–255 scale and divided by 255 only when drawn.
 */
package com.rentatix.pdf.processor.pageimporter;

import de.obvara.layout.CAlignment;
import de.obvara.layout.CBorderPolicy;
import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.ILayoutContainer;
import de.obvara.pdf.app.font.SubsetFontTools;
import de.obvara.pdf.cds.CDSMatrix;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSRuntimeException;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.layout.pad.PDLLayouter;
import de.obvara.pdf.layout.pad.PDLParagraphFormat;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.layout.pad.PDLTextPad;
import de.obvara.pdf.layout.parser.PDLAbstractDocumentParser;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.pdf.layout.parser.PDLTextBidiParser;
import de.obvara.pdf.layout.parser.PDLTextPlainParser;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.enumeration.common.EnumHAlign;
import de.obvara.tools.enumeration.common.EnumScaleWhen;
import de.obvara.tools.enumeration.common.EnumVAlign;
import de.obvara.tools.enumeration.common.LayoutOptions;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.StringEvaluatorTools;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.hex.HexTools;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleHeader {
	/**
	 * Resource name under which markPage draws the header form into the page content.
	 */
	private static final COSName MARK_NAME = COSName.constant("Header");
	/**
	 * Builtin font that drawText uses for every header, whatever text is set.
	 */
	private static final COSName FONTNAME = COSName.constant("Helvetica");



/**
 * The text is layouted in a fit rect to be placed in the transformed position.
 */
protected static CDSMatrix fit(CDSRectangle sourceRect,
	CDSRectangle destRect, LayoutOptions layoutOptions) {
float destWidth = destRect.getWidth();
float destHeight = destRect.getHeight();

float sourceWidth = sourceRect.getWidth();
float sourceHeight = sourceRect.getHeight();

// A zero source width or height makes these ratios infinite, or NaN for 0/0; both are reset to 1
// below so the matrix stays finite.
float scaleX = destWidth / sourceWidth;
float scaleY = destHeight / sourceHeight;
if (Float.isNaN(scaleX) || Float.isInfinite(scaleX)) {
	scaleX = 1.0f;
}
if (Float.isNaN(scaleY) || Float.isInfinite(scaleY)) {
	scaleY = 1.0f;
}
// Proportional scaling uses the smaller factor on both axes, so scaleX 2 and scaleY 0.5 both
// become 0.5 and the block still fits.
if (layoutOptions.isScaleProportional()) {
	scaleX = Math.min(scaleX, scaleY);
	scaleY = scaleX;
}
// scaling and alignment
EnumScaleWhen scaleWhen = layoutOptions.getScaleWhen();
// ALWAYS keeps the computed factors. NEVER drops them. TOOBIG keeps them only when at least one
// factor is at most 1, so the block is only shrunk. TOOSMALL keeps them only when at least one
// factor exceeds 1, so the block is only enlarged.
if (scaleWhen != EnumScaleWhen.ALWAYS) {
	if (scaleWhen == EnumScaleWhen.NEVER) {
		scaleX = 1.0f;
		scaleY = 1.0f;
	} else if (scaleWhen == EnumScaleWhen.TOOBIG) {
		if ((scaleX > 1.0f) && (scaleY > 1.0f)) {
			scaleX = 1.0f;
			scaleY = 1.0f;
		}
	} else if (scaleWhen == EnumScaleWhen.TOOSMALL) {
		if ((scaleX <= 1.0f) && (scaleY <= 1.0f)) {
			scaleX = 1.0f;
			scaleY = 1.0f;
		}
	}
}

// sizes after scaling
float scaledWidth = sourceWidth * scaleX;
float scaledHeight = sourceHeight * scaleY;

// The alignment weight divided by 100 is the share of leftover space placed before the block. A
// destination 100 wide, a scaled width of 60 and a weight of 50 give an offset of 20.
float alignX = layoutOptions.getHorizontalAlignment().getWeight() / 100.0f;
float alignY = layoutOptions.getVerticalAlignment().getWeight() / 100.0f;
double offsetX = (destWidth - scaledWidth) * alignX;
double offsetY = (destHeight - scaledHeight) * alignY;

CDSMatrix matrix = new CDSMatrix();
// The calls compose the placement: shift the source lower-left corner to the origin, scale, then
// move by the alignment offset and the destination corner.
matrix.translate(destRect.getLowerLeftX(), destRect.getLowerLeftY());
matrix.translate((float) offsetX, (float) offsetY);
matrix.scale(new float[]{ scaleX, scaleY });
matrix.translate(-sourceRect.getLowerLeftX(), -sourceRect.getLowerLeftY());
return matrix;
}

/**
 * Maps only the lower-left and upper-right corners and builds the rectangle from the two results,
 * which is enough for the scale-and-translate matrices that fit returns.
 */
protected static CDSRectangle transform(CDSMatrix matrix, CDSRectangle rect) {
	float[] vec = { rect.getLowerLeftX(), rect.getLowerLeftY(),
		rect.getUpperRightX(), rect.getUpperRightY() };
	float[] tVec = matrix.transform(vec);
	return new CDSRectangle(tVec);
}

/**
 * RGB components on a 0–255 scale, black by default; getColorValue converts them to the 0–1 range
 * for drawing.
 */
private float[] colorValues = new float[]{ 0.0f, 0.0f, 0.0f };
/**
 * Passed to the text format in drawText; a size of 0 is replaced by 6 there.
 */
private int fontSize = 6;

private EnumHAlign hAlign = EnumHAlign.LEFT;

private EnumVAlign vAlign = EnumVAlign.TOP;

/**
 * Line limit handed to the paragraph format in drawText.
 */
private int maxLines = 2;

/**
 * Caller-supplied resolvers, consulted after the page resolver and before the expression evaluator
 * in getTextEvaluated.
 */
private List<IStringEvaluator> resolvers = new ArrayList<>();

private String text;

/**
 * Created lazily by getTextLayoutOptions when not set.
 */
private LayoutOptions textLayoutOptions;

public SimpleHeader(final String text) {
	super();
	this.text = text;
}

public void addResolver(final IStringEvaluator resolver) {
	resolvers.add(resolver);
}

/**
 * Expects the pad's first child to be a container of laid-out lines. The box spans from the bottom
 * of the last line to the top of the first, and across the widest x range, padded by 4 with the
 * lower corner clamped at 0. Lines spanning x 10–80 and 12–60, with a top of 30 and a bottom of 5,
 * give (6, 1, 84, 34). An empty layout gives an all-zero rectangle.
 */
protected CDSRectangle calcBackgroundRect(final PDLTextPad pad) {
	ILayoutContainer topContainer = pad.getLayoutContainer();
	if (! topContainer.getChildren().isEmpty()) {
		ILayoutComponent childContainer = (ILayoutComponent) topContainer.getChildren().get(0);
		if (childContainer instanceof ILayoutContainer) {
			List<ILayoutComponent> lines = ((ILayoutContainer) childContainer).getChildren();
			if (! lines.isEmpty()) {
				ILayoutComponent firstLine = lines.get(0);
				ILayoutComponent lastLine = lines.get(lines.size() - 1);
				float minX = 1000;
				float minY = lastLine.getMinY();
				float maxX = 0;
				float maxY = firstLine.getMaxY();
				for (ILayoutComponent line: lines) {
					minX = Math.min(minX, line.getMinX());
					maxX = Math.max(maxX, line.getMaxX());
				}
				return new CDSRectangle(
					Math.max(0, minX - 4),
					Math.max(0, minY - 4),
					maxX + 4,
					maxY + 4);
			}
		}
	}
	return new CDSRectangle(0, 0, 0, 0);
}

private PDForm createForm(final PDPage page, final CDSRectangle boundingBox) {
	// The text is resolved per page, so page-dependent values differ on each page this header
	// marks.
	String text = getTextEvaluated(page);
	PDForm form = (PDForm) PDForm.META.createNew();
	form.setBoundingBox(boundingBox);
	// The box is read back from the form so drawing uses the rectangle the form actually holds.
	CDSRectangle rect = form.getBoundingBox();
	CSCreator creator = CSCreator.createNew(form);
	drawText(text, creator, rect);
	creator.close();
	return form;
}

protected IStringEvaluator createPageResolver(final PDPage page) {
	Map<String, Object> map = new HashMap<>();
	// Node index is zero-based, so the first page yields pageNumber 1; getTextEvaluated exposes
	// this map under the "page" prefix.
	map.put("pageNumber", page.getNodeIndex() + 1);
	return new MapResolver(map);
}

/**
 * Returns the pad's bounding box mapped through the fit matrix, i.e. where the text block landed
 * in form space.
 */
protected CDSRectangle drawText(final String _text, final CSCreator creator,
	final CDSRectangle rect) {
	try {

		PDLTextFormat textFormat = new PDLTextFormat();
		PDFont font = PDFontTools.createBuiltinFont(FONTNAME.stringValue());
		textFormat.setFont(font);
		textFormat.setFontSize(getFontSize());
		textFormat.setColor(new float[]{ getColorValue(0), getColorValue(1), getColorValue(2) });
		PDLParagraphFormat paragraphFormat = new PDLParagraphFormat();
		EnumHAlign halign = gethAlign();
		if (halign == EnumHAlign.CENTER) {
			paragraphFormat.setHAlignment(CAlignment.CENTER);
		} else if (halign == EnumHAlign.LEFT) {
			paragraphFormat.setHAlignment(CAlignment.LEFT);
		} else if (halign == EnumHAlign.RIGHT) {
			paragraphFormat.setHAlignment(CAlignment.RIGHT);
		}
		EnumVAlign valign = getvAlign();
		if (valign == EnumVAlign.CENTER) {
			paragraphFormat.setVAlignment(CAlignment.CENTER);
		} else if (valign == EnumVAlign.TOP) {
			paragraphFormat.setVAlignment(CAlignment.TOP);
		} else if (valign == EnumVAlign.BOTTOM) {
			paragraphFormat.setVAlignment(CAlignment.BOTTOM);
		}
		paragraphFormat.setMaxlines(getMaxLines());

		PDLLayouter layouter = new PDLLayouter(rect.toRectangle());
		// The primary border stays at the given rectangle while the secondary one may grow, so the
		// laid-out pad can exceed rect; fit then maps it back according to the layout options.
		layouter.setPrimaryBorderPolicy(CBorderPolicy.FIX);
		layouter.setSecondaryBorderPolicy(CBorderPolicy.GROW);
		PDLTextPad pad = new PDLTextPad(textFormat, paragraphFormat,
			layouter);
		if (textFormat.getFontSize() == 0) {
			// a font size of 0 is not usable, fall back to 6
			textFormat.setFontSize(6f);
		}
		PDLAbstractDocumentParser parser;
		// dedicated fonts are parsed with bidi support
		if ((font != null) && SubsetFontTools.isDedicated(font)) {
			parser = new PDLTextBidiParser();
		} else {
			parser = new PDLTextPlainParser();
		}
		parser.setPad(pad);
		parser.setMode(2);
		try {
			parser.parse(new StringReader(_text));
		} catch (IOException e) {
			// should not happen
			e.printStackTrace();
		}
		Rectangle2D textRect = rect.toNormalizedRectangle();
		textRect.setRect(textRect.getX(), textRect.getY(),
			textRect.getWidth(), textRect.getHeight());
		CDSRectangle cdsTextRect = new CDSRectangle(textRect);
		Rectangle2D padBB = pad.getLayoutContainer().getBoundingBox();
		CDSRectangle cdsPadBB = new CDSRectangle(padBB);
		creator.saveState();
		// Maps the pad's own bounding box onto the form rectangle, and everything drawn until
		// restoreState uses this mapping.
		CDSMatrix matrix = fit(cdsPadBB, cdsTextRect, getTextLayoutOptions());
		creator.transform(matrix.getA(), matrix.getB(), matrix.getC(),
			matrix.getD(), matrix.getE(), matrix.getF());
		// Applied after the fit, this extra shift moves the content by the negated scaled font
		// descent.
		creator.transform(1, 0, 0, 1, 0, -textFormat.getScaledFontDescent());
		// The background is computed in pad coordinates and filled white before writeOn, so the
		// text is painted on top of it.
		CDSRectangle cdsBackgroundRect = calcBackgroundRect(pad);
		creator.setNonStrokeColorRGB(1.0f, 1.0f, 1.0f);
		creator.setStrokeColorRGB(1.0f, 1.0f, 1.0f);
		creator.penRectangle(cdsBackgroundRect);
		creator.pathFillNonZero();
		pad.writeOn(creator);
		// Restores the stroke and fill colours and both transforms, so nothing leaks into later
		// content of the form.
		creator.restoreState();
		PDFont padFont = pad.getTextFormat().getFont();
		// Marks the pad's font as dedicated and subsets it against the content just written, then
		// clears the flag on the original font.
		if ((font != null) && SubsetFontTools.isDedicated(font)) {
			SubsetFontTools.setDedicated(padFont, true);
			SubsetFontTools.subsetDedicatedFont(padFont, creator);
			SubsetFontTools.setDedicated(font, false);
		}
		return transform(matrix, cdsPadBB);
	} catch (PDLParseException e) {

		// Parse failures are rethrown unchecked, so markPage callers see a runtime exception.
		throw new COSRuntimeException(e);
	}
}

/**
 * Scales a stored 0–255 component to 0–1: 255 gives 1.0 and 128 gives about 0.502.
 */
protected float getColorValue(final int index) {
	float cv = getColorValues()[index];
	return cv / 255.0f;
}

public float[] getColorValues() {
	return colorValues;
}


public int getFontSize() {
	return fontSize;
}

public EnumHAlign gethAlign() {
	return hAlign;
}

public int getMaxLines() {
	return maxLines;
}

public List<IStringEvaluator> getResolvers() {
	// Returns a copy, so changes to the returned list do not alter the registered resolvers.
	return new ArrayList<>(resolvers);
}


public String getText() {
	return text;
}

protected String getTextEvaluated(final PDPage page) {
	List<IStringEvaluator> resolvers = new ArrayList<>();
	new MapResolver();
	// Resolver order matters: page values first, then the registered resolvers, then general
	// expressions, all wrapped by the tagged evaluator that scans the template.
	resolvers.add(
		MapResolver.createStrict("page", createPageResolver(page)));
	resolvers.addAll(getResolvers());
	resolvers.add(ExpressionEvaluator.get());
	IStringEvaluator templateEvaluator = TaggedStringEvaluator
		.decorate(resolvers.stream().toArray(IStringEvaluator[]::new));
	return StringEvaluatorTools.evaluateString(templateEvaluator, getText());
}

public LayoutOptions getTextLayoutOptions() {
	if (textLayoutOptions == null) {
		textLayoutOptions = new LayoutOptions();

	}
	return textLayoutOptions;
}

public EnumVAlign getvAlign() {
	return vAlign;
}

/**
 * Insets the crop box by 10 on each side, so a crop box of 0,0,595,842 gives a form box of
 * 10,10,585,832.
 */
public void markPage(final PDPage page) {
	int offset=10;
	CDSRectangle formBB = new CDSRectangle(page.getCropBox().getLowerLeftX()+offset,
		page.getCropBox().getLowerLeftY()+offset,
		page.getCropBox().getUpperRightX()-offset,
		page.getCropBox().getUpperRightY()-offset);
	PDForm form = createForm(page, formBB);
	// The header is drawn in a separate stream added after the existing contents, wrapped in save
	// and restore so its state does not affect later content.
	CSCreator creator = CSCreator.createNewDetached(page);
	creator.saveState();
	creator.doXObject(MARK_NAME, form);
	creator.restoreState();
	creator.close();
	page.cosAddContents(creator.getContent().createStream());
}

public void setColor(final String hexColorValues) {
	// Each hex byte is masked to the 0–255 range, so "FF8000" gives 255, 128, 0; one byte gives a
	// gray, and any length other than one or three bytes is rejected by setColorValues.
	byte[] bytes = HexTools.hexStringToBytes(hexColorValues);
	float[] floats = new float[bytes.length];
	for (int i = 0; i < bytes.length; i++) {
		floats[i] = (bytes[i] & 0xff);
	}
	setColorValues(floats);
}

public void setColorValues(float[] colorValues) {
	// Null resets to black and a single value is repeated as a gray; any remaining length other
	// than 3 is an error.
	if (colorValues == null) {
		colorValues = new float[]{ 0.0f, 0.0f, 0.0f };
	}
	if (colorValues.length == 1) {
		colorValues = new float[]{ colorValues[0], colorValues[0],
				colorValues[0] };
	}
	if (colorValues.length != 3) {
		throw new IllegalArgumentException("illegal color array length");
	}
	this.colorValues = colorValues;
}

public void setFontSize(final int fontSize) {
	this.fontSize = fontSize;
}

public void sethAlign(final EnumHAlign hAlign) {
	this.hAlign = hAlign;
}

public void setMaxLines(final int maxLines) {
	this.maxLines = maxLines;
}

public void setText(final String text) {
	this.text = text;
}

public void setTextLayoutOptions(final LayoutOptions layoutOptions) {
	this.textLayoutOptions = layoutOptions;
}

public void setvAlign(final EnumVAlign vAlign) {
	this.vAlign = vAlign;
}

}
