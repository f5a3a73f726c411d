/*
 * For each Type 1 font among the profiles, checks the font descriptor's CharSet string against the
 * glyph names of the embedded font program. The CharSet is cleared when it cannot be parsed, when
 * it names .notdef, or when it names a different set of glyphs.
 */
package de.obvara.stage.pdfalive.conversion;

import de.obvara.cwt.freetype.Face;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontDescriptor;
import de.obvara.pdf.font.PDFontType1;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.stage.pdfalive.util.font.FaceTools;
import de.obvara.stage.pdfalive.util.font.Type1FontTools;
import de.obvara.stage.pdfalive.util.pdf.FontProfile;

import java.util.Collection;
import java.util.Set;

/**
 * Removes invalid <code>CharSet</code> entries from Type 1 fonts.
 * <p>
 * Existing <code>CharSet</code> attributes are only preserved, when they
 * can be parsed, don't list <code>.notdef</code> and contain the same glyph
 * names as the embedded font program. Otherwise the attribute is removed.
 */
public class RemoveInvalidCharSets extends AbstractConversion {

	private static final String UNDEFINED_GLYPH_NAME = ".notdef";

	@Override
	public void finish(PDDocument document, Collection<String> loadWarnings,
			Collection<FontProfile> fontProfiles) {
		for (FontProfile fontProfile : fontProfiles) {
			removeInvalidCharSet(fontProfile);
		}
	}

	/**
	 * A CharSet is treated as valid when there is nothing to compare it against: no descriptor, no
	 * CharSet, no loadable program, or a program without glyph names.
	 */
	private boolean hasInvalidCharSet(PDFont font) {
		PDFontDescriptor fontDescriptor = font.getFontDescriptor();
		if (fontDescriptor == null) {
			return false;
		}
		String string = fontDescriptor.getCharSet();
		if (string == null) {
			return false;
		}
		Set<String> glyphSet;
		try {
			glyphSet = Type1FontTools.parseCharSet(string);
		} catch (IllegalArgumentException e) {
			return true;
		}
		if (glyphSet.contains(UNDEFINED_GLYPH_NAME)) {
			return true;
		}
		Face face = FaceTools.loadEmbeddedFontProgram(font);
		if (face == null) {
			return false;
		}
		try {
			if (!face.hasGlyphNames()) {
				return false;
			}
			Set<String> expectedGlyphSet = FaceTools.getGlyphNames(face);
			// .notdef is dropped from the program's names because the CharSet may not list it, so
			// a correct CharSet equals the remaining names exactly. For example, a program with
			// {.notdef, A, B} matches a CharSet of {A, B}.
			expectedGlyphSet.remove(UNDEFINED_GLYPH_NAME);
			return !glyphSet.equals(expectedGlyphSet);
		} finally {
			face.doneFace();
		}
	}

	private void removeInvalidCharSet(FontProfile fontProfile) {
		PDFont font = fontProfile.getFont();
		if (font instanceof PDFontType1) {
			if (hasInvalidCharSet(font)) {
				PDFontDescriptor fontDescriptor = font.getFontDescriptor();
				fontDescriptor.setCharSet(null);
			}
		}
	}
}
