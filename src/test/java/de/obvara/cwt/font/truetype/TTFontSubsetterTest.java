/*
 * Builds a TrueType subset of DejaVu Sans with TTFontSubsetter, serialises it with
 * TTFontSerializer and reads it back with fontbox to compare metrics and outlines glyph by glyph.
 * The subset numbers glyphs by their position in the given list, so original B becomes glyph 1, A
 * becomes 2 and A umlaut becomes 3. Data that is not a TrueType program must raise TTException.
 */
package de.obvara.cwt.font.truetype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import de.obvara.tools.locator.FileLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.apache.fontbox.ttf.CmapLookup;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.junit.jupiter.api.Test;

/**
 * Subsetting keeps the given glyph order and writes a font that fontbox reads back.
 */
class TTFontSubsetterTest {

	private static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

	private static TrueTypeFont read(byte[] data) throws Exception {
		// Parsed with fontbox's embedded-font flag set, the mode fontbox uses for font programs
		// inside PDFs.
		return new TTFParser(true).parse(new RandomAccessReadBuffer(data));
	}

	@Test
	void subsetNumbersGlyphsInTheGivenOrder() throws Exception {
		assumeTrue(new File(FONT).exists(), "font not installed");
		TTFont font = TTFont.createFromLocator(new FileLocator(FONT));
		// A separate fontbox parse of the same file supplies the reference glyph ids and metrics.
		TrueTypeFont original = new TTFParser().parse(new RandomAccessReadBuffer(
				java.nio.file.Files.readAllBytes(new File(FONT).toPath())));
		CmapLookup cmap = original.getUnicodeCmapLookup();
		int gidB = cmap.getGlyphId('B');
		int gidA = cmap.getGlyphId('A');
		int gidAuml = cmap.getGlyphId('\u00C4');

		// Gid 0 is listed first so it keeps index 0. B comes before A to show that the list order,
		// not the original order, decides the new numbers.
		TTFont subset = TTFontSubsetter.builder(font).withGids(List.of(0, gidB, gidA, gidAuml)).build().createSubset();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		new TTFontSerializer().write(os, subset);
		TrueTypeFont result = read(os.toByteArray());

		assertEquals(original.getAdvanceWidth(gidB), result.getAdvanceWidth(1));
		assertEquals(original.getAdvanceWidth(gidA), result.getAdvanceWidth(2));
		assertEquals(original.getGlyph().getGlyph(gidB).getBoundingBox().getUpperRightX(),
				result.getGlyph().getGlyph(1).getBoundingBox().getUpperRightX());
		// the composite A umlaut keeps its shape; its parts follow after the given glyphs
		assertTrue(result.getNumberOfGlyphs() >= 4);
		// Equal outline bounds for new glyph 3 show that the composite's component references
		// still resolve to the right shapes after renumbering.
		assertEquals(original.getGlyph().getGlyph(gidAuml).getPath().getBounds2D(),
				result.getGlyph().getGlyph(3).getPath().getBounds2D());
	}

	@Test
	void rejectsWhatIsNoTrueTypeFont() {
		// Data starting with the OTTO tag of CFF-flavoured OpenType and four zero bytes are both
		// rejected.
		assertThrows(TTException.class, () -> TTFont.createFromBytes("OTTO and more bytes".getBytes()));
		assertThrows(TTException.class, () -> TTFont.createFromBytes(new byte[4]));
	}
}
