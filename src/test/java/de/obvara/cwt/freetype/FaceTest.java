/*
 * Exercises the FreeType binding on Liberation Sans, loaded as a resource from the PDFBox jar. A
 * memory face exposes glyph names, character maps and glyph loading. Loading a glyph out of range,
 * or after doneFace, fails with FreetypeException. newMemoryFace returns null instead of throwing
 * for data it cannot open and for face index 1 of this font.
 */
package de.obvara.cwt.freetype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

/**
 * Faces of a TrueType program (Liberation Sans, shipped with PDFBox): glyph names, character maps
 * and glyph loading, and programs that cannot be read.
 */
class FaceTest {

	static byte[] liberationSans() throws Exception {
		// The font comes from the PDFBox jar on the classpath, so the test needs no installed
		// fonts.
		try (InputStream in = org.apache.pdfbox.pdmodel.PDDocument.class
				.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf")) {
			return in.readAllBytes();
		}
	}

	@Test
	void trueTypeGlyphNamesAndCharMaps() throws Exception {
		Face face = new Library().newMemoryFace(liberationSans(), 0);
		assertNotNull(face);
		assertTrue(face.hasGlyphNames());
		assertTrue(face.getNumGlyphs() > 200);
		assertEquals(".notdef", face.getGlyphName(0));
		CharMap unicode = null;
		for (int i = 0; i < face.getNumCharMaps(); i++) {
			CharMap map = face.getCharMap(i);
			// Platform 3 with encoding 1 is the Windows Unicode BMP cmap; if several match, the
			// last one found is kept.
			if (map.getPlatformID() == 3 && map.getEncodingID() == 1) {
				unicode = map;
			}
		}
		assertNotNull(unicode);
		assertEquals("A", face.getGlyphName(unicode.getGlyphIndex('A')));
		face.loadGlyph(unicode.getGlyphIndex('A'), 10241);
		// One past the last valid glyph index gives null rather than an exception.
		assertNull(face.getGlyphName(face.getNumGlyphs()));
		face.doneFace();
	}

	@Test
	void glyphIndexOutOfRangeFails() throws Exception {
		Face face = new Library().newMemoryFace(liberationSans(), 0);
		assertThrows(FreetypeException.class, () -> face.loadGlyph(face.getNumGlyphs(), 0));
		assertThrows(FreetypeException.class, () -> face.loadGlyph(-1, 0));
		face.doneFace();
		// After doneFace the face can no longer load glyphs, and the attempt ends in
		// FreetypeException.
		assertThrows(FreetypeException.class, () -> face.loadGlyph(1, 0));
	}

	@Test
	void unreadableProgramsGiveNoFace() throws Exception {
		Library library = new Library();
		// Each input in this test yields null rather than an exception: a few header bytes, a text
		// header, a single byte, and a face index the valid font does not have.
		assertNull(library.newMemoryFace(new byte[] { 0, 1, 0, 0, 9, 9, 9, 9 }, 0));
		assertNull(library.newMemoryFace("%!PS-AdobeFont-1.0 no eexec".getBytes(), 0));
		assertNull(library.newMemoryFace(new byte[] { 1 }, 0));
		assertNull(library.newMemoryFace(liberationSans(), 1));
	}
}
