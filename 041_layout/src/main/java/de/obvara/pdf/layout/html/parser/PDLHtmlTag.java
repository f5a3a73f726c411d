package de.obvara.pdf.layout.html.parser;

import de.obvara.html.CompositeStyle;
import de.obvara.html.IHtmlTag;
import de.obvara.html.IHtmlTagImpl;
import de.obvara.html.IStyle;
import de.obvara.html.IStyleSheet;
import de.obvara.html.IStyleSheetParser;
import de.obvara.html.NullStyle;
import de.obvara.html.impl.AbstractHtmlTagImpl;
import de.obvara.layout.CAlignment;
import de.obvara.layout.CBorderPolicy;
import de.obvara.layout.ILayoutComponent;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontStyle;
import de.obvara.pdf.font.outlet.FontFactoryException;
import de.obvara.pdf.font.outlet.IFontFactory;
import de.obvara.pdf.layout.html.model.HtmlElement;
import de.obvara.pdf.layout.html.model.TableSegment;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLLayouter;
import de.obvara.pdf.layout.pad.PDLParagraphFormat;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.layout.pad.PDLTextPad;
import de.obvara.pdf.layout.parser.PDLParseException;

import java.awt.geom.Rectangle2D;
import java.io.CharArrayReader;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PDLHtmlTag extends AbstractHtmlTagImpl {

	/**
	 * A null attribute yields -1, not a CAlignment constant. Any value other than the listed
	 * keywords falls back to LEFT. "start" and "end" are treated as left and right.
	 */
	public static int convertAttributeHAlign(String attribute) {
		if (attribute == null) {
			return -1;
		}
		int align = CAlignment.LEFT;
		if ("left".equals(attribute) || "start".equals(attribute)) {
			align = CAlignment.LEFT;
		}
		if ("center".equals(attribute)) {
			align = CAlignment.CENTER;
		}
		if ("right".equals(attribute) || "end".equals(attribute)) {
			align = CAlignment.RIGHT;
		}
		if ("justify".equals(attribute)) {
			align = CAlignment.JUSTIFY;
		}
		return align;
	}

	private IStyle style;

	final private HtmlElement htmlElement;

	private IPDLTextPad localPad = null;

	private PDLLayouter previousLayouter = null;

	private PDLParagraphFormat previousParagraphFormat = null;

	private PDLTextFormat previousTextFormat = null;

	protected PDLHtmlTag(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag, HtmlElement htmlElement) {
		super(handler, parent, htmlTag);
		this.htmlElement = htmlElement;
	}

	@Override
	public void end(IHtmlTagImpl pdeTag) throws PDLParseException {
	}

	public void endCurrentLine(boolean hasHeight) throws PDLParseException {
		getPDEParser().endCurrentLine(hasHeight);
	}

	@Override
	public void ended() throws PDLParseException {
		// The closing paragraph or line break and endedPad, which restores the pad state set up in
		// startedPad, come first, so the page break follows all of the tag's content.
		if (isParagraph()) {
			newParagraph();
		} else if (isBreak()) {
			newLine(false);
		}
		endedPad();
		String breakAfter = getStyle().getPropertyValue("page-break-after");
		if ("always".equalsIgnoreCase(breakAfter)) {
			newPage();
		}
	}

	/**
	 * Give subclasses a chance to change the layouter that was active after
	 * this Tag had been processed
	 * 
	 * @param pad
	 *            the pad active after the tag had been processed
	 * 
	 */
	protected PDLLayouter endedCustomizeLayouter(IPDLTextPad pad) {
		// The rebuilt layouter keeps the x, top and width of the saved layouter's box and ends at
		// the current container's minimum y. For example, a previous minY of 100 and a current
		// minY of 400 give a height of 300.
		PDLLayouter result;
		result = getPreviousLayouter();
		if (result != null) {
			Rectangle2D previousBBox = result.getBoundingBox();
			Rectangle2D currentLBox = pad.getLayoutContainer()
					.getBoundingBox();
			// we reuse the rectangle y from the previous pad and use the
			// bottom of the current pad
			float newMinX = (float) previousBBox.getMinX();
			float newMinY = (float) previousBBox.getMinY();
			float newWidth = (float) previousBBox.getWidth();
			float newHeight = (float) (currentLBox.getMinY() - newMinY);
			Rectangle2D newRect = new Rectangle2D.Float(newMinX, newMinY,
					newWidth, newHeight);
			result = new PDLLayouter(newRect);
		}

		return result;
	}

	/**
	 * Give subclasses a chance to change the paragraph format that was active
	 * after this Tag had been processed
	 * 
	 * @param pad
	 *            the pad active after the tag had been processed
	 * 
	 */
	protected PDLParagraphFormat endedCustomizeParagraphFormat(IPDLTextPad pad) {
		return getPreviousParagraphFormat();
	}

	/**
	 * Give subclasses a chance to change the format that was active after this
	 * Tag had been processed
	 * 
	 * @param pad
	 *            the pad active after the tag had been processed
	 * 
	 */
	protected PDLTextFormat endedCustomizeTextFormat(IPDLTextPad pad) {
		return getPreviousTextFormat();
	}

	/**
	 * This hook is called after processing of this Tag
	 */
	protected final void endedPad() throws PDLParseException {
		// The local pad must be cleared before getActivePad is called. Otherwise getActivePad
		// would return the local pad itself instead of the enclosing one.
		IPDLTextPad pad = getLocalPad();
		if (pad != null) {
			// there has been a local pad
			setLocalPad(null);
			pad.close();
			ILayoutComponent component = pad.getLayoutContainer();
			// by this, the overflow handling of the parent pad is used
			getActivePad().layoutElement(component);
			endCurrentLine(false);
		} else {
			// modify the current pad the tag was applied to
			IPDLTextPad activePad = getActivePad();
			PDLTextFormat textFormat = endedCustomizeTextFormat(activePad);
			if (textFormat != null) {
				activePad.setTextFormat(textFormat);
				// Clearing the saved state means a later call to endedPad does not restore it a
				// second time.
				setPreviousTextFormat(null);
			}
			PDLParagraphFormat paragraphFormat = endedCustomizeParagraphFormat(activePad);
			if (paragraphFormat != null) {
				activePad.setParagraphFormat(paragraphFormat);
				setPreviousParagraphFormat(null);
			}
			PDLLayouter layouter = endedCustomizeLayouter(activePad);
			if (layouter != null) {
				activePad.setLayouter(layouter);
				setPreviousLayouter(null);
			}
		}
	}

	/**
	 * Resolution walks up the tag parents to the handler's pad, so it may return null when the
	 * handler has none.
	 */
	protected IPDLTextPad getActivePad() {
		if (localPad == null) {
			if (getParent() != null) {
				// if there is no local pad, forward request to parent
				return ((PDLHtmlTag) getParent()).getActivePad();
			} else {
				return getPDEHandler().getPad();
			}
		} else {
			return localPad;
		}
	}

	protected IFontFactory getFontFactory() {
		return getPDEHandler().getFontFactory();
	}

	public HtmlElement getHtmlElement() {
		return htmlElement;
	}

	protected IPDLTextPad getLocalPad() {
		return localPad;
	}

	protected Logger getLog() {
		return LoggerFactory.getLogger(getClass());
	}

	public PDLHtmlHandler getPDEHandler() {
		return (PDLHtmlHandler) getHandler();
	}

	public PDLTextHtmlParser getPDEParser() {
		// this may be much nicer by delegating through the parent
		// TagImpl-PDEHtmlTag-Tag-PDEHtmlTag....
		return getPDEHandler().getPDEParser();
	}

	protected PDLLayouter getPreviousLayouter() {
		return previousLayouter;
	}

	protected PDLParagraphFormat getPreviousParagraphFormat() {
		return previousParagraphFormat;
	}

	protected PDLTextFormat getPreviousTextFormat() {
		return previousTextFormat;
	}

	/**
	 * readStyle never returns null, so the style is computed at most once per tag.
	 */
	protected IStyle getStyle() {
		if (style == null) {
			style = readStyle();
		}
		return style;
	}

	protected IStyleSheet getStyleSheet() {
		return getPDEHandler().getStyleSheet();
	}

	public TableSegment getTableRowParent() {
		// Only subclasses that can hold table rows override this; the default always throws.
		throw new IllegalStateException(this
				+ " can not be a table row parent");
	}

	/**
	 * Each handler processes the overflow if any
	 * 
	 * @param overflow
	 */
	public void handleOverflow(List overflow) throws PDLParseException {
	}

	public boolean isAfterTextLine() {
		return getPDEParser().isAfterTextLine();
	}

	protected boolean isBlock() {
		// A tag without an underlying HTML tag counts as a block, and in isBreak as a break.
		return getHtmlTag() == null || getHtmlTag().isBlock();
	}

	protected boolean isBreak() {
		return getHtmlTag() == null || getHtmlTag().isBreak();
	}

	/**
	 * Subclasses who need to create a new pad should override this
	 */
	protected boolean isCreateNewPad() {
		// By default, a tag gets its own pad only when its style says page-break-inside: avoid.
		return isPageBreakInsideAvoid();
	}

	/**
	 * If isBreak() == true, is this break "forced"
	 * 
	 */
	protected boolean isForcedBreak() {
		return false;
	}

	/**
	 * If set to true, output of this tag must not spill over page breaks
	 * 
	 * @return the flag, <code>true</code> if page break inside is avoided
	 */
	protected boolean isPageBreakInsideAvoid() {
		String breakInside = getStyle().getPropertyValue("page-break-inside");
		if ("avoid".equalsIgnoreCase(breakInside)) {
			return true;
		}
		return false;
	}

	protected boolean isParagraph() {
		return false;
	}

	/**
	 * Tags of this type have only simple content (text) and end immediately
	 * 
	 */
	public boolean isSimpleTag() {
		return false;
	}

	public void newLine(boolean forced) throws PDLParseException {
		getPDEParser().newLine(forced);
	}

	public void newPage() throws PDLParseException {
		getPDEParser().newPage();
	}

	public void newParagraph() throws PDLParseException {
		getPDEParser().newParagraph();
	}

	/**
	 * Requires getHtmlTag() to be non-null. An IOException while parsing the inline style
	 * attribute is printed and the inline style is dropped. When both styles exist, the inline
	 * rule is added to the composite before the stylesheet style.
	 */
	protected IStyle readStyle() {
		IStyle ssStyle = null;
		IStyle ruleStyle = null;
		// process stylesheets
		IStyleSheet ss = getPDEHandler().getStyleSheet();
		if (ss != null) {
			ssStyle = ss.getStyle(getHtmlTag().getName(),
					getHtmlTag().getAttributes());
		}
		// process attribute style
		String rule = getHtmlTag().getAttribute("style");
		if (rule != null) {
			IStyleSheetParser ssParser = getPDEHandler().getStyleSheetParser();
			if (ssParser != null) {
				try {
					ruleStyle = ssParser.parseStyle(rule);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (ssStyle == null) {
			if (ruleStyle == null) {
				return NullStyle.INSTANCE;
			} else {
				return ruleStyle;
			}
		} else {
			if (ruleStyle == null) {
				return ssStyle;
			} else {
				CompositeStyle cs = new CompositeStyle();
				cs.addStyle(ruleStyle);
				cs.addStyle(ssStyle);
				return cs;
			}
		}
	}

	/**
	 * Each handler processes the overflow if any
	 * 
	 * @param overflow
	 */
	public void replayOverflow(List overflow) throws PDLParseException {
	}

	public void setAfterTextLine(boolean value) {
		getPDEParser().setAfterTextLine(value);
	}

	protected void setLocalPad(IPDLTextPad localPad) {
		this.localPad = localPad;
	}

	protected void setPreviousLayouter(PDLLayouter layouter) {
		previousLayouter = layouter;
	}

	protected void setPreviousParagraphFormat(
			PDLParagraphFormat paragraphState) {
		previousParagraphFormat = paragraphState;
	}

	protected void setPreviousTextFormat(PDLTextFormat textState) {
		previousTextFormat = textState;
	}

	@Override
	public IHtmlTagImpl start(IHtmlTag htmlTag) throws PDLParseException {
		return getPDEHandler().getTagImplFactory().create(getHandler(), this,
				htmlTag);
	}

	@Override
	public void started() throws PDLParseException {
		// The order here is page break, then paragraph or line break, then startedPad, so the new
		// formats apply from the new position on.
		String breakBefore = getStyle().getPropertyValue("page-break-before");
		if ("always".equalsIgnoreCase(breakBefore)) {
			newPage();
		}
		if (isParagraph()) {
			newParagraph();
		} else if (isBreak()) {
			newLine(isForcedBreak());
		}
		startedPad();
	}

	/**
	 * Give subclasses a change to modify the {@link PDLLayouter} created on pad
	 * creation
	 * 
	 * @param pad
	 *            the active pad before changing it
	 */
	protected PDLLayouter startedCustomizeLayouter(IPDLTextPad pad) {
		// With "avoid", the tag gets a layouter the width of the current one, starting at zero
		// height. It grows according to its border policies rather than being bounded by the page.
		PDLLayouter result = pad.getLayouter();
		if (isPageBreakInsideAvoid()) {
			Rectangle2D oldRect = result.getBoundingBox();
			float width = (float) oldRect.getWidth();
			Rectangle2D newRect = new Rectangle2D.Float(0f, 0f, width, 0f);
			result = new PDLLayouter(newRect);
			result.setPrimaryBorderPolicy(CBorderPolicy.FIX);
			result.setSecondaryBorderPolicy(CBorderPolicy.GROW);
		}
		return result;
	}

	/**
	 * Give subclasses a change to modify the {@link PDLParagraphFormat} created
	 * on pad creation
	 * 
	 * @param pad
	 *            the active pad before changing it
	 */
	protected PDLParagraphFormat startedCustomizeParagraphFormat(IPDLTextPad pad) {
		PDLParagraphFormat result = pad.getParagraphFormat();
		if (isBlock()) {
			String halign = getHtmlTag().getAttribute("align");
			if (halign != null) {
				// The format is copied before it is changed. The pad's own instance must stay
				// untouched, and startedPad detects a change by identity.
				result = result.copy();
				result.setHAlignment(convertAttributeHAlign(halign));
			}
		}
		return result;
	}

	/**
	 * Give subclasses a change to modify the {@link PDLTextFormat} created on
	 * pad creation
	 * 
	 * @param pad
	 *            the active pad before changing it
	 */
	protected PDLTextFormat startedCustomizeTextFormat(IPDLTextPad pad) {
		// This is copy-on-write. The identity check against pad.getTextFormat() makes each change
		// copy at most once. Returning the pad's own instance tells startedPad that nothing
		// changed.
		PDLTextFormat result = pad.getTextFormat();
		// new font, munch down fontfamily String
		CSSFontDefinition fontDefinition = CSSFontDefinition
				.createFromStyle(getStyle());
		if (fontDefinition.getFontFamily() != null) {
			if (pad.getTextFormat() == result) {
				result = result.copy();
			}
			PDFont font = PDLCssTools.getFont(getPDEHandler().getPDEParser()
					.getFontFactory(), result.getFont(), fontDefinition
					.getFontFamily());
			if (font != null) {
				result.setFont(font);
			} else {
				getLog().warn(
						"font '" + fontDefinition.getFontFamily()
								+ "' not available");
			}
		}
		// new fontsize, munch down fontsize string
		if (fontDefinition.getFontSize() != null) {
			if (pad.getTextFormat() == result) {
				result = result.copy();
			}
			String fontSize = fontDefinition.getFontSize().toLowerCase();
			float fontSizeValue = PDLCssTools.getFontSize(result.getFontSize(),
					fontSize);
			result.setFontSize(fontSizeValue);
		}
		String fontStyle = fontDefinition.getFontStyle();
		String fontWeight = fontDefinition.getFontWeight();
		if ((fontStyle != null) || (fontWeight != null)) {
			if (pad.getTextFormat() == result) {
				result = result.copy();
			}
			PDFontStyle currentStyle = result.getFont()
					.getLookupFontStyle();
			// A style or weight that is not specified is taken from the current font. Setting only
			// font-weight then keeps italics, and the reverse.
			if (fontStyle == null) {
				if ((currentStyle == PDFontStyle.ITALIC)
						|| (currentStyle == PDFontStyle.BOLD_ITALIC)) {
					fontStyle = "italic";
				} else {
					fontStyle = "normal";
				}
			}
			if (fontWeight == null) {
				if ((currentStyle == PDFontStyle.BOLD)
						|| (currentStyle == PDFontStyle.BOLD_ITALIC)) {
					fontWeight = "bold";
				} else {
					fontWeight = "normal";
				}
			}
			try {
				// The font is rebuilt from the regular flavor, so a "normal" value removes
				// existing bold or italic. If the factory fails, the font stays as it was, though
				// the copy has already been made.
				PDFont newFont = getFontFactory().getRegularFlavor(
						result.getFont());
				if ("italic".equalsIgnoreCase(fontStyle)
						|| "oblique".equalsIgnoreCase(fontStyle)) {
					newFont = getFontFactory().getItalicFlavor(newFont);
				}
				if ("bold".equalsIgnoreCase(fontWeight)) {
					newFont = getFontFactory().getBoldFlavor(newFont);
				}
				result.setFont(newFont);
			} catch (FontFactoryException e) {
				// we ignore this, don't change anything
			}
		}
		String colorString = getStyle().getPropertyValue("color");
		if (colorString != null) {
			float[] color = PDLCssTools.getColor(colorString);
			if (color != null) {
				if (pad.getTextFormat() == result) {
					result = result.copy();
				}
				result.setColor(color);
			}
		}
		return result;
	}

	/**
	 * This hook is called before processing this Tag.
	 */
	protected final void startedPad() {
		// All three customizations read the pad's unchanged state before any of them is applied.
		IPDLTextPad pad = getActivePad();
		if (pad == null) {
			return;
		}
		PDLTextFormat newTextFormat = startedCustomizeTextFormat(pad);
		PDLParagraphFormat newParagraphFormat = startedCustomizeParagraphFormat(pad);
		PDLLayouter newLayouter = startedCustomizeLayouter(pad);

		if (isCreateNewPad()) {
			IPDLTextPad newPad = new PDLTextPad(newTextFormat,
					newParagraphFormat, newLayouter);
			// The local pad becomes the active pad for child tags until endedPad lays it out into
			// the enclosing pad.
			setLocalPad(newPad);
		} else {
			// The previous value is saved only when the instance differs. That is exactly what
			// endedPad restores.
			if (newTextFormat != pad.getTextFormat()) {
				// modify current pad
				setPreviousTextFormat(pad.getTextFormat());
				pad.setTextFormat(newTextFormat);
			}
			if (newParagraphFormat != pad.getParagraphFormat()) {
				setPreviousParagraphFormat(pad.getParagraphFormat());
				pad.setParagraphFormat(newParagraphFormat);
			}
			if (newLayouter != pad.getLayouter()) {
				setPreviousLayouter(pad.getLayouter());
				pad.setLayouter(newLayouter);
			}
		}
	}

	public void text(char[] data) throws PDLParseException {
		text(data, 0, data.length);
	}

	public void text(char[] data, int start, int length)
			throws PDLParseException {
		try {
			PDLTextHtmlParser parser = getPDEParser();
			// Line mode writes the text as it is. Otherwise the hyphenating writer collapses
			// whitespace and inserts breaks. An IOException keeps only its message.
			if (parser.isLineMode()) {
				parser.writeLine(new CharArrayReader(data, start, length));
			} else {
				parser.writeLineHyphenate(new CharArrayReader(data, start,
						length));
			}
		} catch (IOException e) {
			throw new PDLParseException(e.getMessage());
		}
	}

}
