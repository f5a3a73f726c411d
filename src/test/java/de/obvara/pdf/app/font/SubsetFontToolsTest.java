/*
 * Subsets a dedicated Type 0 font that has been written by glyph index. Helvetica becomes a Type 0
 * font with its whole program embedded, and "Hallo" is shown through a CSCreator using glyph
 * indices as codes, with a width recorded for each index. The font is then marked dedicated and
 * subset against the creator's content before the creator is closed. The test checks that the
 * program shrank and that PDFBox still extracts the text and widths.
 */
package de.obvara.pdf.app.font;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.font.PDFontType0;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.platform.cwt.font.IPlatformFont;
import de.obvara.pdf.platform.cwt.font.PlatformFontFactory;
import de.obvara.pdf.platform.cwt.font.PlatformFontTools;
import de.obvara.tools.locator.ByteArrayLocator;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

/**
 * A dedicated Type 0 font written by glyph index is subset to the glyphs used; the result keeps
 * its text for PDFBox.
 */
class SubsetFontToolsTest {

	@Test
	void dedicatedType0FontIsSubset() throws Exception {
		PDDocument doc = PDDocument.createNew();
		PDPage page = PDPage.META.createNew();
		doc.getPageTree().addNode(page);
		PDFontType0 font = (PDFontType0) PDFontTools.getType0Font(PDFontTools.createBuiltinFont("Helvetica"));
		PlatformFontTools.embedFontFile(font);
		assertTrue(font.isEmbedded());
		// The size of the full embedded program is the baseline that the subset must fall well
		// below.
		int whole = font.getFontDescriptor().getFontFile2().length;

		IPlatformFont platformFont = PlatformFontFactory.get().createPlatformFont(font);
		String text = "Hallo";
		char[] gids = new char[text.length()];
		for (int i = 0; i < gids.length; i++) {
			// A glyph index comes from the platform font per character, and 0 would be the notdef
			// glyph.
			gids[i] = (char) platformFont.getCharIndex(text.charAt(i));
			assertTrue(gids[i] > 0);
			// The descendant font may lack a width map, so one is created on first use.
			if (font.getDescendantFont().getCIDWidthMap() == null) {
				font.getDescendantFont().setCIDWidthMap(de.obvara.pdf.font.CIDWidthMap.META.createNew());
			}
			// A negative width means the index has none yet, so the repeated l of "Hallo" adds its
			// width only once.
			if (font.getDescendantFont().getCIDWidthMap().getWidth(gids[i]) < 0) {
				font.getDescendantFont().getCIDWidthMap().addWidth(gids[i],
						platformFont.createPlatformGlyphs(font.getGlyphsEncoded(gids[i])).getWidth());
			}
		}
		CSCreator creator = CSCreator.createNew(page);
		creator.textSetFont(null, font, 12);
		creator.textMoveTo(72, 700);
		// Each char carries one glyph index as a code, so the string is the encoded text and not
		// readable characters.
		creator.textShow(new String(gids));

		PDFont plain = PDFontTools.createBuiltinFont("Helvetica");
		// A font has to be marked dedicated explicitly, as a plain builtin font shows.
		assertFalse(SubsetFontTools.isDedicated(plain));
		SubsetFontTools.setDedicated(font, true);
		SubsetFontTools.subsetDedicatedFont(font, creator);
		creator.close();
		// The subset must be under half the size of the whole program.
		assertTrue(font.getFontDescriptor().getFontFile2().length < whole / 2);
		assertTrue(font.getBaseFont().matches("[A-Z]{6}\\+.+"), font.getBaseFont());

		ByteArrayLocator target = new ByteArrayLocator(null, "subset.pdf");
		doc.save(target);
		try (org.apache.pdfbox.pdmodel.PDDocument check = Loader.loadPDF(target.getBytes())) {
			assertEquals(text, new PDFTextStripper().getText(check).trim());
			org.apache.pdfbox.pdmodel.font.PDFont checkFont = check.getPage(0).getResources()
					.getFont(check.getPage(0).getResources().getFontNames().iterator().next());
			assertTrue(checkFont.isEmbedded());
			// the width of 'H' (CID = its old glyph index) agrees with the subset program
			assertEquals(checkFont.getWidthFromFont(gids[0]), checkFont.getWidth(gids[0]), 1);
		}
	}
}
