/*
 * Tests run plain text through PDLTextPlainParser onto a PDLTextPad and inspect the laid-out
 * lines. The pad helper builds a pad of 10 pt Helvetica with a given width, height, horizontal
 * alignment, line limit and secondary border policy. The lines helper takes the first child of the
 * pad's container and keeps only the lines under it that hold content. Each test checks positions,
 * counts or overflow, with y falling from one line to the next.
 */
package de.obvara.pdf.layout.pad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.layout.CAlignment;
import de.obvara.layout.CBorderPolicy;
import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.ILayoutContainer;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.font.CIDFont;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.font.PDFontType0;
import de.obvara.pdf.layout.parser.PDLTextPlainParser;

import java.awt.geom.Rectangle2D;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Plain text on a text pad: line breaking, alignment, line limits and overflow.
 */
class PDLTextPadTest {

	/**
	 * The tests pass -1 for maxlines where no line limit is wanted, and height 0 together with
	 * GROW where the box should grow with the text; FIX with a small height cuts the text off
	 * instead.
	 */
	private static PDLTextPad pad(float width, float height, int hAlignment, int maxlines, int secondaryPolicy) {
		PDLTextFormat textFormat = new PDLTextFormat();
		textFormat.setFont(PDFontTools.createBuiltinFont("Helvetica"));
		textFormat.setFontSize(10);
		PDLParagraphFormat paragraphFormat = new PDLParagraphFormat();
		paragraphFormat.setHAlignment(hAlignment);
		paragraphFormat.setMaxlines(maxlines);
		PDLLayouter layouter = new PDLLayouter(new Rectangle2D.Float(0, 0, width, height));
		layouter.setPrimaryBorderPolicy(CBorderPolicy.FIX);
		layouter.setSecondaryBorderPolicy(secondaryPolicy);
		return new PDLTextPad(textFormat, paragraphFormat, layouter);
	}

	/**
	 * The lines with content (closing a pad may add an empty last line).
	 */
	private static List<ILayoutComponent> lines(PDLTextPad pad) {
		ILayoutContainer top = pad.getLayoutContainer();
		List<ILayoutComponent> result = new ArrayList<>();
		// The pad's container holds one block whose children are the lines; the casts throw
		// ClassCastException if that first child or a line is not a container.
		for (ILayoutComponent line : ((ILayoutContainer) top.getChildren().get(0)).getChildren()) {
			if (((ILayoutContainer) line).size() > 0) {
				result.add(line);
			}
		}
		return result;
	}

	private static void parse(PDLTextPad pad, String text) throws Exception {
		PDLTextPlainParser parser = new PDLTextPlainParser();
		parser.setPad(pad);
		parser.parse(new StringReader(text));
	}

	@Test
	void wordsBreakIntoLinesTopDownWithinTheWidth() throws Exception {
		// Ten words at 10 pt Helvetica are far wider than 100, so they must take more than two
		// lines.
		PDLTextPad pad = pad(100, 0, CAlignment.LEFT, -1, CBorderPolicy.GROW);
		parse(pad, "alpha beta gamma delta epsilon zeta eta theta iota kappa");
		List<ILayoutComponent> lines = lines(pad);
		assertTrue(lines.size() > 2, "lines: " + lines.size());
		for (int i = 0; i < lines.size(); i++) {
			ILayoutComponent line = lines.get(i);
			assertTrue(line.getMaxX() <= 100.01f, "line " + i + " ends at " + line.getMaxX());
			assertEquals(0f, line.getMinX(), 0.01f);
			if (i > 0) {
				// Each line's top must not rise above the previous line's bottom, so lines run top
				// down without overlap.
				assertTrue(line.getMaxY() <= lines.get(i - 1).getMinY() + 0.01f, "line " + i + " is below the one before");
			}
		}
		assertNull(pad.getOverflow());
	}

	@Test
	void rightAlignedLinesEndAtTheRightEdgeAndCenteredOnesAreCentered() throws Exception {
		PDLTextPad right = pad(200, 0, CAlignment.RIGHT, -1, CBorderPolicy.GROW);
		parse(right, "short text");
		ILayoutComponent line = lines(right).get(0);
		assertEquals(200f, line.getMaxX(), 0.01f);

		PDLTextPad center = pad(200, 0, CAlignment.CENTER, -1, CBorderPolicy.GROW);
		parse(center, "short text");
		line = lines(center).get(0);
		// Centering means equal margins: the left margin minX equals the right margin, 200 minus
		// maxX.
		assertEquals(200f - line.getMaxX(), line.getMinX(), 0.01f);
	}

	@Test
	void textBeyondMaxlinesOrBelowAFixedBoxOverflows() throws Exception {
		// maxlines 1 keeps a single line even though the box may grow; the words that do not fit
		// go to the overflow.
		PDLTextPad limited = pad(60, 0, CAlignment.LEFT, 1, CBorderPolicy.GROW);
		parse(limited, "alpha beta gamma delta epsilon");
		assertEquals(1, lines(limited).size());
		assertNotNull(limited.getOverflow());

		// With FIX and height 15 the box takes one 10 pt line but not a second, so the remaining
		// words, more than one component, end up in the overflow.
		PDLTextPad low = pad(60, 15, CAlignment.LEFT, -1, CBorderPolicy.FIX);
		parse(low, "alpha beta gamma delta epsilon");
		assertEquals(1, lines(low).size());
		assertNotNull(low.getOverflow());
		assertTrue(low.getOverflow().size() > 1);
	}

	@Test
	void lineFeedsStartNewLinesAndKeepEmptyLines() throws Exception {
		PDLTextPad pad = pad(300, 0, CAlignment.LEFT, -1, CBorderPolicy.GROW);
		// The empty middle line still counts: it must hold a component, or the lines helper would
		// drop it and the count would be 2.
		parse(pad, "one\n\nthree");
		List<ILayoutComponent> lines = lines(pad);
		assertEquals(3, lines.size());
		assertTrue(lines.get(1).getHeight() > 0, "the empty line has the font's height");
	}

	@Test
	void textInACompositeFontWithACFFDescendantKeepsItsCodes() throws Exception {
		COSDictionary cff = COSDictionary.create();
		// The descendant is a CIDFontType0, that is a CFF based CID font, built from a bare
		// dictionary.
		cff.put(PDFont.DK_Subtype, PDFont.CN_Subtype_CIDFontType0);
		// 'A' and 'B' are 500 wide, CID 0 has the default width 1000
		cff.put(CIDFont.DK_W, COSArray.create().add(COSInteger.create(65))
				.add(COSArray.create().add(COSInteger.create(500)).add(COSInteger.create(500))));
		// The Type0 font gets only its descendant; no /Encoding is set here.
		PDFontType0 font = PDFontType0.META.createNew();
		font.cosSetField(PDFontType0.DK_DescendantFonts, COSArray.create().add(cff));
		PDLTextPad pad = pad(300, 0, CAlignment.LEFT, -1, CBorderPolicy.GROW);
		// The font is set on the pad's text format after the pad is built, and the parse then
		// measures with it.
		pad.getTextFormat().setFont(font);
		parse(pad, "AB");
		// Two glyphs of 500 at 10 pt give 2 × 500 / 1000 × 10 = 10; had the text been taken as CID
		// 0 at the default 1000, the width would be 20.
		assertEquals(10f, lines(pad).get(0).getWidth(), 0.01f);
	}
}
