/*
 * Builds FreeType faces from the font programs embedded in PDF font descriptors and answers
 * questions about them: whether a glyph can be loaded, which character map matches a platform and
 * encoding pair, and which glyph names the face defines. createFace takes the FreeType library
 * held by PDFALive, and loadEmbeddedFontProgram runs getEmbeddedFontProgram and then createFace.
 * The three character map helpers share getCMap and differ only in the ID pair they pass.
 */
package de.obvara.stage.pdfalive.util.font;

import de.obvara.cwt.freetype.CharMap;
import de.obvara.cwt.freetype.Face;
import de.obvara.cwt.freetype.FreetypeException;
import de.obvara.cwt.freetype.Library;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontDescriptor;
import de.obvara.stage.product.pdfalive.PDFALive;

import java.util.HashSet;
import java.util.Set;

public class FaceTools {

	/**
	 * Passed unchanged to every loadGlyph call in hasGlyph.
	 */
	private static final int GLYPH_LOADING_FLAGS = 10241;

	/**
	 * Platform and encoding IDs are matched as pairs: Microsoft (3) goes with symbol (0) or
	 * Unicode (1), and Apple (1) goes with Macintosh Roman (0).
	 */
	private static final int MICROSOFT_PLATFORM_ID = 3;

	private static final int SYMBOL_ENCODING_ID = 0;

	private static final int UNICODE_ENCODING_ID = 1;

	private static final int APPLE_PLATFORM_ID = 1;

	private static final int MACINTOSH_ROMAN_ENCODING_ID = 0;

	public static Face createFace(byte[] fontProgram) {
		Library freetypeLibrary = PDFALive.get().getFreetypeLibrary();
		return freetypeLibrary.newMemoryFace(fontProgram, 0);
	}

	public static Face loadEmbeddedFontProgram(PDFont font) {
		byte[] fontProgram = getEmbeddedFontProgram(font);
		// Returns null when the font has no descriptor or none of its three font file entries is
		// set; no face is created in that case.
		return (fontProgram == null) ? null : createFace(fontProgram);
	}

	private static byte[] getEmbeddedFontProgram(PDFont font) {
		PDFontDescriptor fd = font.getFontDescriptor();
		if (fd == null) {
			return null;
		}
		// The entries are tried in the order FontFile, FontFile2, FontFile3, and the first
		// non-null one wins, so a descriptor with several entries yields only the first.
		byte[] fontProgram = fd.getFontFile();
		if (fontProgram == null) {
			fontProgram = fd.getFontFile2();
			if (fontProgram == null) {
				fontProgram = fd.getFontFile3();
			}
		}
		return fontProgram;
	}

	/**
	 * Treats a successful load as presence; any FreetypeException, not only one for a missing
	 * glyph, makes the result false.
	 */
	public static boolean hasGlyph(Face face, int id) {
		try {
			face.loadGlyph(id, GLYPH_LOADING_FLAGS);
			return true;
		} catch (FreetypeException e) {
			return false;
		}
	}

	/**
	 * Scans the character maps in index order and returns the first with both IDs equal, or null
	 * for a null face or no match; for example, getMicrosoftUnicodeCMap asks for the pair (3, 1).
	 */
	public static CharMap getCMap(Face face, int platformID, int encodingID) {
		if (face == null) {
			return null;
		}
		int cmapCount = face.getNumCharMaps();
		for (int i = 0; i < cmapCount; ++i) {
			CharMap cmap = face.getCharMap(i);
			if (cmap.getPlatformID() == platformID && cmap.getEncodingID() == encodingID) {
				return cmap;
			}
		}
		return null;
	}

	public static CharMap getMacintoshRomanCMap(Face face) {
		return getCMap(face, APPLE_PLATFORM_ID, MACINTOSH_ROMAN_ENCODING_ID);
	}

	public static CharMap getMicrosoftSymbolCMap(Face face) {
		return getCMap(face, MICROSOFT_PLATFORM_ID, SYMBOL_ENCODING_ID);
	}

	public static CharMap getMicrosoftUnicodeCMap(Face face) {
		return getCMap(face, MICROSOFT_PLATFORM_ID, UNICODE_ENCODING_ID);
	}

	/**
	 * Returns an empty set when the face reports no glyph names; unlike getCMap there is no null
	 * check, so face must not be null, and duplicate or null names do not add entries.
	 */
	public static Set<String> getGlyphNames(Face face) {
		Set<String> glyphNames = new HashSet<>();
		if (face.hasGlyphNames()) {
			int glyphCount = face.getNumGlyphs();
			for (int i = 0; i < glyphCount; ++i) {
				String name = face.getGlyphName(i);
				if (name != null) {
					glyphNames.add(name);
				}
			}
		}
		return glyphNames;
	}

	/**
	 * Private so the class serves only as a holder of static helpers.
	 */
	private FaceTools() {
		// empty
	}

}
