package de.obvara.pdf.design.shape;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;

import java.util.HashMap;
import java.util.Map;

/**
 * A draw context on a content stream writer; fonts are the standard fonts (Helvetica by
 * default), created once per context.
 */
public class DrawContext implements IDrawContext {

	static public final String DEFAULT_FONT = "Helvetica";

	private final CSCreator creator;

	private final Map<String, PDFont> fonts = new HashMap<>();

	public DrawContext(CSCreator creator) {
		this.creator = creator;
	}

	public CSCreator getCreator() {
		return creator;
	}

	public PDFont getFont(String name) {
		String key = name == null ? DEFAULT_FONT : name;
		return fonts.computeIfAbsent(key, PDFontTools::createBuiltinFont);
	}
}
