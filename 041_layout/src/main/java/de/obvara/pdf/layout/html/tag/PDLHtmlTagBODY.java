/*
 * Lays out the document body under its own new HtmlDocument element. The pad's layouter is
 * narrowed by the CSS margins, and the resulting width is stored on the document. A background
 * image, taken from CSS background-image or else from the background attribute, is laid out when
 * the tag starts and again each time overflow is replayed. The body itself reports no block,
 * break, paragraph or new pad.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.layout.element.PDLBackgroundImage;
import de.obvara.pdf.layout.html.model.HtmlDocument;
import de.obvara.pdf.layout.html.parser.CSSPosition;
import de.obvara.pdf.layout.html.parser.PDLCssTools;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLLayouter;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.enumeration.common.EnumScaleWhen;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

public class PDLHtmlTagBODY extends PDLHtmlTag {

	protected PDLHtmlTagBODY(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, new HtmlDocument());
	}

	@Override
	protected boolean isBlock() {
		return false;
	}

	@Override
	protected boolean isBreak() {
		return false;
	}

	@Override
	protected boolean isCreateNewPad() {
		return false;
	}

	@Override
	protected boolean isForcedBreak() {
		return false;
	}

	@Override
	protected boolean isParagraph() {
		return false;
	}

	/**
	 * CSS wins over the HTML attribute. Repeat and position are only read on the CSS path and stay
	 * null when the background attribute is used. With neither source, nothing is laid out.
	 */
	protected void layoutBackground() throws PDLParseException {
		String backgroundSrc = null;
		CSSPosition pos = null;
		PDLBackgroundImage.EnumRepeat backgroundRepeat = null;
		String cssSrc = getStyle().getPropertyValue("background-image");
		if (cssSrc == null) {
			backgroundSrc = getHtmlTag().getAttribute("background");
		} else {
			// Strips a case-insensitive url( prefix and a trailing parenthesis, so
			// "url(img/bg.png)" becomes "img/bg.png"; quotes around the path are left in place.
			if (cssSrc.toLowerCase().startsWith("url(")) {
				cssSrc = cssSrc.substring(4);
				if (cssSrc.endsWith(")")) {
					cssSrc = cssSrc.substring(0, cssSrc.length() - 1);
				}
			}
			backgroundSrc = cssSrc;
			backgroundRepeat = (PDLBackgroundImage.EnumRepeat) PDLBackgroundImage.EnumRepeat.META
					.getItemOrDefault(getStyle().getPropertyValue(
							"background-repeat"));
			String position = getStyle().getPropertyValue("background-position");
			pos = new CSSPosition(position);
		}
		if (backgroundSrc == null) {
			return;
		}
		PDLBackgroundImage image = new PDLBackgroundImage();
		image.setSource(getPDEParser().resolveResource(backgroundSrc));
		image.setRepeat(backgroundRepeat);
		// background-scale is read as up to two values: the first picks the scale-when setting and
		// the second the scale mode. A missing value uses the enum's default, so a single value
		// sets only the scale.
		Iterator<String> iScale = getStyle().getPropertyValues(
				"background-scale").iterator();
		EnumScaleWhen scale = iScale.hasNext() ? (EnumScaleWhen) EnumScaleWhen.META
				.getItemOrDefault(iScale.next())
				: (EnumScaleWhen) EnumScaleWhen.META.getDefault();
		PDLBackgroundImage.EnumScaleMode scaleMode = iScale.hasNext() ? (PDLBackgroundImage.EnumScaleMode) PDLBackgroundImage.EnumScaleMode.META
				.getItemOrDefault(iScale.next())
				: (PDLBackgroundImage.EnumScaleMode) PDLBackgroundImage.EnumScaleMode.META.getDefault();
		image.setScale(scale);
		image.setScaleMode(scaleMode);
		// Only when the parser holds a page and background-attachment is exactly "fixed" are the
		// bounds the page's normalized media box; otherwise they are the active pad's current
		// layouter box.
		PDPage page = (PDPage) getPDEParser().getAttribute("page");
		if ((page != null)
				&& "fixed".equals(getStyle().getPropertyValue(
						"background-attachment"))) {
			CDSRectangle bbox = page.getMediaBox().copy().normalize();
			image.setBounds(bbox.toRectangle());
		} else {
			image.setBounds(getActivePad().getLayouter().getBoundingBox());
		}
		image.setPosition(pos);
		getActivePad().layoutElement(image);
	}

	@Override
	public void replayOverflow(List overflow) throws PDLParseException {
		// The background is laid out again before the replayed overflow content.
		layoutBackground();
		super.replayOverflow(overflow);
	}

	@Override
	public void started() throws PDLParseException {
		// The element width is first set from the active pad's full bounds;
		// startedCustomizeLayouter sets it to the width inside the margins when it runs.
		float width = (float) getActivePad().getLayouter().getBoundingBox()
				.getWidth();
		getHtmlElement().setWidth(width);
		super.started();
		// The background is laid out after super.started(), using the active pad as it stands
		// then.
		layoutBackground();
	}

	/**
	 * Left and right margins are parsed against the old width, and top and bottom against the old
	 * height. The bottom margin moves minY, so y grows upward. Example: bounds (0, 0, 600, 800)
	 * with margins left 50, right 50, bottom 30 and top 20, each parsed to those values, give (50,
	 * 30, 500, 750).
	 */
	@Override
	protected PDLLayouter startedCustomizeLayouter(IPDLTextPad pad) {
		float marginLeft = 0;
		float marginRight = 0;
		float marginTop = 0;
		float marginBottom = 0;
		Rectangle2D oldBounds = pad.getLayouter().getBoundingBox();
		String margin = getStyle().getPropertyValue("margin-left");
		marginLeft = PDLCssTools.parseMargin(oldBounds.getWidth(), margin);
		margin = getStyle().getPropertyValue("margin-bottom");
		marginBottom = PDLCssTools.parseMargin(oldBounds.getHeight(), margin);
		margin = getStyle().getPropertyValue("margin-right");
		marginRight = PDLCssTools.parseMargin(oldBounds.getWidth(), margin);
		margin = getStyle().getPropertyValue("margin-top");
		marginTop = PDLCssTools.parseMargin(oldBounds.getHeight(), margin);
		Rectangle2D newBounds = new Rectangle2D.Double(oldBounds.getMinX()
				+ marginLeft, oldBounds.getMinY() + marginBottom, oldBounds
				.getWidth()
				- marginLeft - marginRight, oldBounds.getHeight()
				- marginBottom - marginTop);
		getHtmlElement().setWidth((float) newBounds.getWidth());
		// A new layouter is returned over the narrowed bounds; the pad's old layouter is not
		// changed here.
		PDLLayouter result = new PDLLayouter(newBounds);
		return result;
	}

}
