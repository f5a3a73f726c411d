package de.obvara.pdf.flyingsaucer;

import org.xhtmlrenderer.extend.FontContext;

/**
 * The font context of layout and rendering contexts. Fonts are measured through the PDF fonts
 * themselves (see JPodTextRenderer), so no device state is needed here.
 */
public class JPodFontContext implements FontContext {

	public JPodFontContext() {
		super();
	}
}
