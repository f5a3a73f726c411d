/*
 * Makes the enclosed text bold by replacing the font of the inherited text format with its bold
 * flavor from the font factory; the tag shares its parent's element.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.outlet.FontFactoryException;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLTextFormat;

/**
 * the handler for &lt;b&gt; tags
 */
public class PDLHtmlTagB extends PDLHtmlTag {

	protected PDLHtmlTagB(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	@Override
	protected PDLTextFormat startedCustomizeTextFormat(IPDLTextPad pad) {
		PDLTextFormat result = super.startedCustomizeTextFormat(pad);
		// If the inherited method returned the pad's own format object, it is copied first so that
		// setting the font does not change the format outside this tag.
		if (pad.getTextFormat() == result) {
			result = result.copy();
		}
		PDFont newFont;
		// If the factory throws, the exception is swallowed and the text keeps its current font.
		try {
			newFont = getFontFactory().getBoldFlavor(result.getFont());
			result.setFont(newFont);
		} catch (FontFactoryException e) {
			// ignore
		}
		return result;
	}
}
