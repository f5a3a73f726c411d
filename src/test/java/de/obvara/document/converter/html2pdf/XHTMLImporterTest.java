package de.obvara.document.converter.html2pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * HTML to PDF the way the programs run it: 004's importer (embedded fonts, A4) turns an HTML page
 * into a new PDF document through 040's renderer.
 */
class XHTMLImporterTest {

	@Test
	void importsHtmlIntoANewPdf(@TempDir Path dir) throws Exception {
		Path html = Files.writeString(dir.resolve("hello.html"),
				"<html><body><h1>Hello</h1><p>XHTML to <i>PDF</i></p></body></html>");
		XHTMLImporter importer = new XHTMLImporterFactory().createInstance(Args.create());
		IDocument<?> document = importer.convert(new FileLocator(html.toString()));
		Path pdf = dir.resolve("hello.pdf");
		((PDDocument) document.getImpl()).save(new FileLocator(pdf.toString()));

		try (org.apache.pdfbox.pdmodel.PDDocument read = Loader.loadPDF(pdf.toFile())) {
			assertEquals(595, Math.round(read.getPage(0).getMediaBox().getWidth()));
			assertEquals("Hello XHTML to PDF", new PDFTextStripper().getText(read).replaceAll("\\s+", " ").trim());
		}
	}
}
