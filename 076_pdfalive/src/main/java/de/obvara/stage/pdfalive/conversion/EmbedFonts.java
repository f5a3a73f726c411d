/*
 * In finish, collects every font profile that is used for rendering, not yet embedded and not a
 * Type 0 font, and registers it with one FontEmbedder together with the glyphs the profile
 * recorded. It then embeds all of them in a single call. Type 0 fonts are only logged, and an
 * exception from the embedding call is logged rather than propagated.
 */
package de.obvara.stage.pdfalive.conversion;

import de.obvara.pdf.app.font.FontEmbedder;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontType0;
import de.obvara.pdf.font.PDGlyphs;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.stage.pdfalive.util.pdf.FontProfile;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link IConversion} that embeds all non-embedded fonts used for rendering.
 */
public class EmbedFonts extends AbstractConversion {

	private static final Logger Log = LoggerFactory.getLogger(EmbedFonts.class);

	@Override
	public void finish(PDDocument document, Collection<String> loadWarnings,
			Collection<FontProfile> fontProfiles) {
		FontEmbedder embedder = new FontEmbedder();
		for (FontProfile profile : fontProfiles) {
			if (!profile.isUsedForRendering()) {
				continue;
			}
			PDFont font = profile.getFont();
			if (font.isEmbedded()) {
				continue;
			}
			if (font instanceof PDFontType0) {
				Log.warn("Type 0 font embedding is not implemented: {}", font);
				continue;
			}
			Collection<PDGlyphs> usedGlyhps = profile.getGlyphs();
			embedder.registerFontWithGlyphs(font, usedGlyhps);
		}
		try {
			// Runs once after the loop, so every qualifying font is registered before embedding
			// starts.
			embedder.embedFonts();
		} catch (Exception e) {
			// it is safe to ignore this exception. we just won't embed fonts.
			Log.warn("failed to embed fonts", e);
		}
	}

}
