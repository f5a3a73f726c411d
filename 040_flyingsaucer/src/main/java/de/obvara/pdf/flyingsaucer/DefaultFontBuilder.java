/*
 * Measures and encodes text for one PDF font, and embeds that font's program when building
 * finishes. Widths are computed from the same encoded bytes that prepareText returns for drawing,
 * so measured and drawn text match.
 */
package de.obvara.pdf.flyingsaucer;

import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.platform.cwt.font.PlatformFontTools;

import java.io.IOException;

/**
 * Font builder with no text transformation based on an existing font program.
 */
public class DefaultFontBuilder implements FontBuilder {

	private PDFont pdFont;

	public DefaultFontBuilder(PDFont pdFont) {
		super();
		this.pdFont = pdFont;
	}

	@Override
	public float getTextWidth(String text) {
		byte[] textBytes = prepareText(text);
		return PDFontTools.getGlyphWidthEncoded(pdFont, textBytes, 0,
				textBytes.length);
	}

	@Override
	public byte[] prepareText(String text) {
		return pdFont.getEncoding().encode(text);
	}

	/**
	 * Embed the font program if necessary.
	 */
	@Override
	public void postProcess() {
		try {
			PlatformFontTools.embedFontFile(pdFont);
		} catch (IOException e) {
			// The checked IOException is wrapped in the unchecked JPodException because
			// postProcess declares no exceptions.
			throw new JPodException("Failed to embed font program: " + pdFont,
					e);
		}
	}

	@Override
	public String toString() {
		return String.format("%s(font=%s)", getClass().getSimpleName(), pdFont);
	}
}
