/*
 * Base model of an HTML box. Each element owns a horizontal and a vertical Extension, and its
 * width, height, margin and padding accessors forward to them: left and right map to lower and
 * upper on the horizontal axis, bottom and top to lower and upper on the vertical. The define
 * methods turn attribute or CSS strings into borders, colours, padding and sizes. Background
 * colour and border fall back to overridable defaults, white and none in this class. The parent is
 * fixed at construction.
 */
package de.obvara.pdf.layout.html.model;

import de.obvara.html.IStyle;
import de.obvara.pdf.layout.html.parser.PDLCssTools;

public abstract class HtmlElement {

	public static boolean isDefault(float f) {
		return Float.isNaN(f);
	}

	private final Extension horizontalExtension;

	private final Extension verticalExtension;

	private final HtmlElement parent;

	private HtmlBorder border = null;

	private HtmlColor bgColor = null;

	private float descent;

	public HtmlElement(HtmlElement parent) {
		super();
		this.parent = parent;
		horizontalExtension = new HorizontalExtension(this);
		// Both extensions are built with this element, so their border width reads this element's
		// border.
		verticalExtension = new VerticalExtension(this);
	}

	/**
	 * A malformed string makes createColor return null, which setBgColor rejects with
	 * IllegalArgumentException. Only a null string is skipped without effect.
	 */
	public void defineBgColor(String rgb) {
		if (rgb == null) {
			return;
		}
		setBgColor(HtmlColor.createColor(rgb));
	}

	/**
	 * Define the border for the element to the specified extent as defined by
	 * html specifications.
	 * 
	 */
	public void defineBorder(String border) {
		if (border == null) {
			return;
		}
		// An empty string, "border" or "#DEFAULT" gives width 1. Any other value must parse as a
		// number, or NumberFormatException is thrown. A width of zero or less keeps any border set
		// before.
		if (border.trim().length() == 0 || border.equals("border")
				|| border.equals("#DEFAULT")) {
			setBorder(new HtmlBorder());
			getBorder().setWidth(1);
			return;
		}
		float bw = Float.parseFloat(border);
		if (bw > 0) {
			setBorder(new HtmlBorder());
			getBorder().setWidth(bw);
		}
	}

	/**
	 * Define the height for the element as defined by html specifications.
	 */
	public void defineHeight(String height) {
		// The vertical extension is defined first; its total minus margins, paddings and border
		// then becomes the content height, and the extension switches to content sizing. Height
		// 100 with padding 5 on each side gives content 90. A null string skips the parse but
		// still turns the current total into a content height.
		getVerticalExtension().defineExtension(height);
		setContentHeight(getVerticalExtension().getTotalExtension()
				- getNonContentHeight());
	}

	/**
	 * Define the style properties to be applied for the HtmlElement as derived
	 * by the html specification.
	 * 
	 */
	public void defineStyle(IStyle style) {
		if (style == null) {
			return;
		}
		// The shorthand sets all four sides first, so a side property read afterwards overrides it
		// for that side.
		String paddingStr = style.getPropertyValue("padding");
		if (paddingStr != null) {
			float value = PDLCssTools.getSize(paddingStr);
			setLeftPadding(value);
			setRightPadding(value);
			setTopPadding(value);
			setBottomPadding(value);
		}
		paddingStr = style.getPropertyValue("padding-left");
		if (paddingStr != null) {
			float value = PDLCssTools.getSize(paddingStr);
			setLeftPadding(value);
		}
		paddingStr = style.getPropertyValue("padding-right");
		if (paddingStr != null) {
			float value = PDLCssTools.getSize(paddingStr);
			setRightPadding(value);
		}
		paddingStr = style.getPropertyValue("padding-top");
		if (paddingStr != null) {
			float value = PDLCssTools.getSize(paddingStr);
			setTopPadding(value);
		}
		paddingStr = style.getPropertyValue("padding-bottom");
		if (paddingStr != null) {
			float value = PDLCssTools.getSize(paddingStr);
			setBottomPadding(value);
		}

		// a defined height (if any)
		String heightDefinition = style.getPropertyValue("height");
		// Height comes after padding because defineHeight subtracts the paddings already set when
		// it derives the content height.
		if (heightDefinition != null) {
			defineHeight(heightDefinition);
		}
	}

	/**
	 * Define the width for the element as defined by html specifications.
	 */
	public void defineWidth(String width) {
		getHorizontalExtension().defineExtension(width);
	}

	/**
	 * In this class an unset colour yields white.
	 */
	public HtmlColor getBgColor() {
		if (bgColor == null) {
			return getDefaultBgColor();
		} else {
			return bgColor;
		}
	}

	/**
	 * @return the border
	 */
	public HtmlBorder getBorder() {
		// Null means no border. Renderers then draw nothing, and the extensions count a border
		// width of 0.
		if (border == null) {
			return getDefaultBorder();
		} else {
			return border;
		}
	}

	public float getBottomMargin() {
		return getVerticalExtension().getLowerMargin();
	}

	/**
	 * @return the bottomPadding
	 */
	public float getBottomPadding() {
		return getVerticalExtension().getLowerPadding();
	}

	/**
	 * Reported by the vertical extension's current functor, so it depends on whether a total or a
	 * content height was set last.
	 */
	public float getContentHeight() {
		return getVerticalExtension().getContentExtension();
	}

	/**
	 * The content (element specific, given by the text) width of the
	 * HtmlElement as a float.
	 */
	public float getContentWidth() {
		return getHorizontalExtension().getContentExtension();
	}

	protected HtmlColor getDefaultBgColor() {
		return HtmlColor.WHITE;
	}

	protected HtmlBorder getDefaultBorder() {
		return null;
	}

	public float getDescent() {
		return descent;
	}

	public float getHeight() {
		return getVerticalExtension().getTotalExtension();
	}

	public Extension getHorizontalExtension() {
		return horizontalExtension;
	}

	public float getLeftMargin() {
		return getHorizontalExtension().getLowerMargin();
	}

	/**
	 * @return the leftPadding
	 */
	public float getLeftPadding() {
		return getHorizontalExtension().getLowerPadding();
	}

	public float getNonContentHeight() {
		return getVerticalExtension().getNonContentExtension();
	}

	public float getNonContentWidth() {
		return getHorizontalExtension().getNonContentExtension();
	}

	public HtmlElement getParent() {
		return parent;
	}

	public float getRightMargin() {
		return getHorizontalExtension().getUpperMargin();
	}

	/**
	 * @return the rightPadding
	 */
	public float getRightPadding() {
		return getHorizontalExtension().getUpperPadding();
	}

	public float getTopMargin() {
		return getVerticalExtension().getUpperMargin();
	}

	/**
	 * @return the topPadding
	 */
	public float getTopPadding() {
		return getVerticalExtension().getUpperPadding();
	}

	public Extension getVerticalExtension() {
		return verticalExtension;
	}

	public float getWidth() {
		return getHorizontalExtension().getTotalExtension();
	}

	/**
	 * True only after defineWidth parsed a size value into the horizontal extension.
	 */
	public boolean isHorizontalExtensionValueDefined() {
		return horizontalExtension.isExtensionValueDefined();
	}

	public boolean isVerticalExtensionValueDefined() {
		return verticalExtension.isExtensionValueDefined();
	}

	public void setBgColor(HtmlColor color) {
		// Null is refused, so once a colour is set it cannot be cleared back to the default.
		if (color == null) {
			throw new IllegalArgumentException("color may not be null");
		}
		this.bgColor = color;
	}

	/**
	 * @param border
	 *            the border to set
	 */
	public void setBorder(HtmlBorder border) {
		this.border = border;
	}

	public void setBottomMargin(float bottomMargin) {
		getVerticalExtension().setLowerMargin(bottomMargin);
	}

	/**
	 * Set the bottomPadding to <code>bottomPadding</code> points.
	 * 
	 */
	public void setBottomPadding(float bottomPadding) {
		getVerticalExtension().setLowerPadding(bottomPadding);
	}

	/**
	 * Replaces any total height and switches the vertical extension to content sizing; setHeight
	 * does the reverse, so the later call wins.
	 */
	public void setContentHeight(float contentHeight) {
		getVerticalExtension().setContentExtension(contentHeight);
	}

	public void setContentWidth(float contentWidth) {
		getHorizontalExtension().setContentExtension(contentWidth);
	}

	public void setDescent(float descent) {
		this.descent = descent;
	}

	public void setHeight(float newHeight) {
		getVerticalExtension().setTotalExtension(newHeight);
	}

	public void setLeftMargin(float leftMargin) {
		getHorizontalExtension().setLowerMargin(leftMargin);
	}

	public void setLeftPadding(float leftPadding) {
		getHorizontalExtension().setLowerPadding(leftPadding);
	}

	public void setRightMargin(float rightMargin) {
		getHorizontalExtension().setUpperMargin(rightMargin);
	}

	/**
	 * Set the rightPadding to <code>rightPadding</code> points.
	 * 
	 */
	public void setRightPadding(float rightPadding) {
		getHorizontalExtension().setUpperPadding(rightPadding);
	}

	public void setTopMargin(float topMargin) {
		getVerticalExtension().setUpperMargin(topMargin);
	}

	/**
	 * Set the topPadding to <code>topPadding</code> points.
	 * 
	 */
	public void setTopPadding(float topPadding) {
		getVerticalExtension().setUpperPadding(topPadding);
	}

	/**
	 * Replaces any content width and switches to total sizing, undoing an earlier setContentWidth.
	 */
	public void setWidth(float newWidth) {
		getHorizontalExtension().setTotalExtension(newWidth);
	}
}
