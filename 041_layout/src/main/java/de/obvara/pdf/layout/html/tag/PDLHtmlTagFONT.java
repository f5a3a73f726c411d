/*
 * Applies the face and size attributes of a font tag to a private copy of the inherited text
 * format, which becomes the format for the enclosed text.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlTools;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLTextFormat;

/**
 * the handler for &lt;font&gt; tags
 */
public class PDLHtmlTagFONT extends PDLHtmlTag {

	protected PDLHtmlTagFONT(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	@Override
	protected PDLTextFormat startedCustomizeTextFormat(IPDLTextPad pad) {
		PDLTextFormat result = super.startedCustomizeTextFormat(pad);
		// Copied when the inherited method returned the pad's own format object, so the changes
		// stay local to this tag.
		if (pad.getTextFormat() == result) {
			result = result.copy();
		}
		String fontDefinition = getHtmlTag().getAttribute("face");
		PDFont font = PDLHtmlTools.getFont(getPDEHandler().getPDEParser()
				.getFontFactory(), result.getFont(), fontDefinition);
		// Unlike basefont, an unknown face only logs a warning here, and the size attribute is
		// still applied.
		if (font != null) {
			result.setFont(font);
		} else {
			getLog().warn("font '" + fontDefinition + "' not available");
		}
		String sizeDefinition = getHtmlTag().getAttribute("size");
		// The current size of the working format is passed in together with the raw size
		// attribute.
		float fontSize = PDLHtmlTools.getFontSize(result.getFontSize(),
				sizeDefinition);
		result.setFontSize(fontSize);
		return result;
	}

}
