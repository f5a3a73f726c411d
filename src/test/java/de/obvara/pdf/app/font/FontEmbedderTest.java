/*
 * Embeds a subset of a standard font and checks the result with PDFBox. A one-page document shows
 * text in a non-embedded Helvetica under /F1. An anonymous virtual device collects the distinct
 * glyphs that the interpreter shows, and FontEmbedder turns them into a subset TrueType program.
 * The glyphs must be registered before embedFonts runs, and embedding must happen before the save
 * for the reloaded file to contain the program.
 */
package de.obvara.pdf.app.font;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.content.CSDeviceBasedInterpreter;
import de.obvara.pdf.content.CSVirtualDevice;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.font.PDGlyphs;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDResources;
import de.obvara.tools.locator.ByteArrayLocator;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A standard font that is not embedded gets a subset TrueType program with the glyphs the page
 * shows; PDFBox reads the result back.
 */
class FontEmbedderTest {

	@Test
	void embeddedSubsetIsReadBackByPDFBox() throws Exception {
		PDDocument doc = PDDocument.createNew();
		PDPage page = PDPage.META.createNew();
		doc.getPageTree().addNode(page);
		PDResources resources = PDResources.META.createNew();
		page.setResources(resources);
		PDFont font = PDFontTools.createBuiltinFont("Helvetica");
		// Registering the font as /F1 in the page resources lets the Tf operator in the content
		// find it.
		resources.cosSetResource(PDResources.CN_RT_Font, COSName.create("F1"), font.cosGetObject());
		// \344 is a-umlaut in WinAnsi
		String content = "BT /F1 12 Tf 72 700 Td (Hello W\\344rld) Tj ET";
		// ISO-8859-1 turns each character into one byte, so the backslash escape reaches the
		// content stream unchanged.
		page.cosAddContents(CSContent.createFromBytes(content.getBytes(StandardCharsets.ISO_8859_1)).createStream());
		assertFalse(font.isEmbedded());

		// collect the glyphs shown, as a content stream analysis does
		Set<PDGlyphs> glyphs = new LinkedHashSet<>();
		CSVirtualDevice collector = new CSVirtualDevice() {
			@Override
			public void textShow(byte[] text, int offset, int length) {
				ByteArrayInputStream in = new ByteArrayInputStream(text, offset, length);
				try {
					PDGlyphs g;
					// The font set by Tf decodes codes from the shown bytes until it returns null
					// at the end of the string.
					while ((g = textState.font.getNextGlyphsEncoded(in)) != null) {
						// The set drops repeats: "Hello Wärld" has H, e, l, o, space, W, ä, r, d,
						// which gives 9 distinct glyphs.
						glyphs.add(g);
					}
				} catch (java.io.IOException e) {
					// textShow cannot throw IOException, so the failure is wrapped to stop the
					// test.
					throw new IllegalStateException(e);
				}
			}
		};
		new CSDeviceBasedInterpreter(null, collector).process(page.getContentStream(), page.getResources());
		assertEquals(9, glyphs.size(), "distinct codes of 'Hello Wärld'");

		FontEmbedder embedder = new FontEmbedder();
		embedder.registerFontWithGlyphs(font, glyphs);
		embedder.embedFonts();
		assertTrue(font.isEmbedded());
		// A subset font name begins with six capital letters and a plus sign.
		assertTrue(font.getBaseFont().matches("[A-Z]{6}\\+.+"), font.getBaseFont());

		ByteArrayLocator target = new ByteArrayLocator(null, "embedded.pdf");
		doc.save(target);
		try (org.apache.pdfbox.pdmodel.PDDocument check = Loader.loadPDF(target.getBytes())) {
			org.apache.pdfbox.pdmodel.font.PDFont checkFont = check.getPage(0).getResources()
					.getFont(org.apache.pdfbox.cos.COSName.getPDFName("F1"));
			assertTrue(checkFont instanceof org.apache.pdfbox.pdmodel.font.PDTrueTypeFont);
			assertTrue(checkFont.isEmbedded());
			org.apache.fontbox.ttf.TrueTypeFont program = ((org.apache.pdfbox.pdmodel.font.PDTrueTypeFont) checkFont)
					.getTrueTypeFont();
			// A full Helvetica program has far more glyphs, so a count below 30 shows that only
			// the used ones were kept.
			assertTrue(program.getNumberOfGlyphs() < 30, "a subset: " + program.getNumberOfGlyphs());
			// widths of the font dictionary agree with the program
			assertEquals(checkFont.getWidthFromFont('H'), checkFont.getWidth('H'), 1);
			// Text extraction recovering the ä shows that the code-to-text mapping survived
			// embedding.
			assertEquals("Hello Wärld", new PDFTextStripper().getText(check).trim());
		}
	}
}
