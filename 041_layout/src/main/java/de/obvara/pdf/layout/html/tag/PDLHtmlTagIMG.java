/*
 * Handler for img. When the tag ends, it builds a PDLImage from src and the optional width and
 * height, lays it into the active pad, and then has the parser check for overflow.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.element.PDLImage;
import de.obvara.pdf.layout.html.parser.PDLCssTools;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

public class PDLHtmlTagIMG extends PDLHtmlTag {

	protected PDLHtmlTagIMG(PDLHtmlHandler handler, PDLHtmlTag parent, IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	@Override
	public void ended() throws PDLParseException {
		PDLImage image = new PDLImage();
		String src = getHtmlTag().getAttribute("src");
		if (src == null) {
			throw new PDLParseException("attribute src is required for a image");
		}
		image.setSource(getPDEParser().resolveResource(src));
		// An HTML width attribute takes precedence over a CSS width. The attribute is kept as a
		// raw definition string, while the style value is converted to a size by PDLCssTools. With
		// neither, no width is set. Height follows the same rule.
		String widthString = getHtmlTag().getAttribute("width");
		if (widthString == null) {
			widthString = getStyle().getPropertyValue("width");
			if (widthString != null) {
				image.setWidth(PDLCssTools.getSize(widthString));
			}
		} else {
			image.setWidthDef(widthString);
		}
		String heightString = getHtmlTag().getAttribute("height");
		if (heightString == null) {
			heightString = getStyle().getPropertyValue("height");
			if (heightString != null) {
				image.setHeight(PDLCssTools.getSize(heightString));
			}
		} else {
			image.setHeightDef(heightString);
		}
		getActivePad().layoutElement(image);
		getPDEParser().checkOverflow();
		super.ended();
	}

}
