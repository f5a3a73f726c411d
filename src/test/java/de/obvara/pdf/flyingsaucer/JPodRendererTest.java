/*
 * Renders XHTML into a PDF with JPodRenderer and checks the result with PDFBox. Each test parses
 * markup into a namespace-aware DOM and hands a new PDDocument with a StandardFontFactory and the
 * DOM to the renderer. It then calls render and saves the document to a temporary directory. One
 * test reads the text back in position order; the other rasterises the page and counts black
 * pixels to check that overflow is clipped.
 */
package de.obvara.pdf.flyingsaucer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.platform.cwt.font.StandardFontFactory;
import de.obvara.tools.locator.FileLocator;

import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * An XHTML page rendered by JPodRenderer into a PDF whose text can be read back.
 */
class JPodRendererTest {

	/**
	 * Inline CSS sizes the heading and makes the total cell bold, so the page mixes font sizes and
	 * weights.
	 */
	private static final String XHTML = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>"
			+ "<style type=\"text/css\">h1 { font-size: 20pt } .total { font-weight: bold }</style></head>"
			+ "<body><h1>Invoice 4711</h1><p>Hello <b>PDF</b> world.</p>"
			+ "<table><tr><td>Item</td><td class=\"total\">42.00</td></tr></table></body></html>";

	@Test
	void rendersXhtmlIntoReadablePdfText(@TempDir Path dir) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// The markup uses the XHTML namespace, and only a namespace-aware parser records it on the
		// elements.
		factory.setNamespaceAware(true);
		Document w3cDoc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(XHTML)));

		PDDocument pdDoc = PDDocument.createNew();
		StandardFontFactory fontFactory = new StandardFontFactory();
		fontFactory.setEmbedNew(false);
		JPodRenderer renderer = new JPodRenderer();
		renderer.setPdDoc(pdDoc, fontFactory);
		renderer.setW3cDoc(w3cDoc);
		renderer.render();
		Path file = dir.resolve("rendered.pdf");
		pdDoc.save(new FileLocator(file.toString()));

		try (org.apache.pdfbox.pdmodel.PDDocument read = Loader.loadPDF(file.toFile())) {
			assertEquals(1, read.getNumberOfPages());
			PDFTextStripper stripper = new PDFTextStripper();
			// the bold run is painted after its line, so the text is read in reading order
			stripper.setSortByPosition(true);
			// Collapsing whitespace lets the table cells match as "Item 42.00" whatever spacing
			// the extraction produces.
			String text = stripper.getText(read).replaceAll("\\s+", " ");
			assertTrue(text.contains("Invoice 4711"), text);
			assertTrue(text.contains("Hello PDF world."), text);
			assertTrue(text.contains("Item 42.00"), text);
		}
	}

	@Test
	void clipsOverflowingContentToItsBox(@TempDir Path dir) throws Exception {
		// a 100 by 50 box that hides its overflow holds a block four times as wide and high, framed black
		String xhtml = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body>"
				+ "<div style=\"width: 100px; height: 50px; overflow: hidden\">"
				+ "<div style=\"width: 400px; height: 200px; border: 20px solid #000000\"></div></div>"
				+ "</body></html>";
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document w3cDoc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xhtml)));

		PDDocument pdDoc = PDDocument.createNew();
		JPodRenderer renderer = new JPodRenderer();
		renderer.setPdDoc(pdDoc, new StandardFontFactory());
		renderer.setW3cDoc(w3cDoc);
		renderer.render();
		Path file = dir.resolve("clipped.pdf");
		pdDoc.save(new FileLocator(file.toString()));

		try (org.apache.pdfbox.pdmodel.PDDocument read = Loader.loadPDF(file.toFile())) {
			BufferedImage image = new PDFRenderer(read).renderImage(0);
			// Counts pure black pixels, which can only come from the black frame.
			int black = 0;
			for (int y = 0; y < image.getHeight(); y++) {
				for (int x = 0; x < image.getWidth(); x++) {
					// The mask drops the alpha byte, so only the RGB part must be zero.
					if ((image.getRGB(x, y) & 0xffffff) == 0) {
						black++;
					}
				}
			}
			// only the part of the frame inside the box shows
			assertTrue(black > 0 && black <= 100 * 50, "black pixels: " + black);
		}
	}
}
