/*
 * Changes the pad's text format as soon as the tag starts, not through the customize hook. It
 * copies the current format, resolves the face attribute to a font through PDLHtmlTools, and if a
 * font is found also applies the size attribute, then hands the new format to the handler.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlTools;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.layout.parser.PDLParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PDLHtmlTagBASEFONT extends PDLHtmlTag {

	private static final Logger Log = LoggerFactory
			.getLogger(PDLHtmlTagBASEFONT.class);

	protected PDLHtmlTagBASEFONT(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	@Override
	public void started() throws PDLParseException {
		super.started();
		IPDLTextPad pad = getPDEParser().getPad();
		PDLTextFormat textFormat = pad.getTextFormat().copy();
		String fontDefinition = getHtmlTag().getAttribute("face");
		PDFont font = PDLHtmlTools.getFont(getPDEHandler().getPDEParser()
				.getFontFactory(), textFormat.getFont(), fontDefinition);
		// When the face cannot be resolved, only a warning is logged and the size attribute is
		// skipped too, so the handler's format stays unchanged.
		if (font == null) {
			Log.warn("font '" + fontDefinition + "' not available");
		} else {
			textFormat.setFont(font);
			String sizeDefinition = getHtmlTag().getAttribute("size");
			// getFontSize receives the current size of the copied format together with the raw
			// size attribute.
			float fontSize = PDLHtmlTools.getFontSize(textFormat.getFontSize(),
					sizeDefinition);
			textFormat.setFontSize(fontSize);
			getPDEHandler().setTextFormat(textFormat);
		}
	}
}
