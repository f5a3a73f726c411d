/*
 * Makes a one-page PDF with PDFBox in a per-test temp directory. The first test runs the converter
 * through Stage process without a licence and expects a cancellation with the file left byte for
 * byte as it was. The second test repeats the converter's steps by hand: conversions are
 * initialized on the document and a walker with a font profiler, the walker runs once, the
 * conversions are finished with its load warnings and font profiles, and the document is saved in
 * place. It then reads the XMP back with PDFBox to find the PDF/A identification.
 */
package de.obvara.stage.pdfalive.processor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.rentatix.claptz.stage.main.Stage;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.st.EnumWriteMode;
import de.obvara.stage.pdfalive.conversion.IConversion;
import de.obvara.stage.pdfalive.util.pdf.DocumentWalker;
import de.obvara.stage.pdfalive.util.pdf.FontProfiler;
import de.obvara.stage.pdfalive.util.pdf.PDFAComplianceLevel;
import de.obvara.stage.product.pdfalive.PDFALive;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.IArgs;

/**
 * The PDF/A converter started from {@code Stage process} is refused without a licence; behind
 * the licence gate its conversions make a PDF made with PDFBox declare PDF/A.
 */
class PDFAConversionTest {

	/**
	 * A new directory per test, since the field is filled for each test instance.
	 */
	@TempDir
	Path dir;

	/**
	 * Writes "in.pdf" with one page and one filled 200 by 100 rectangle, and returns its path.
	 */
	Path createPdf() throws Exception {
		File file = dir.resolve("in.pdf").toFile();
		try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
				content.addRect(100, 100, 200, 100);
				content.fill();
			}
			doc.save(file);
		}
		return file.toPath();
	}

	@Test
	void stageProcessIsRefusedWithoutLicence() throws Exception {
		Path pdf = createPdf();
		// The bytes before the run, compared afterwards to show the refused run did not write the
		// file.
		byte[] before = Files.readAllBytes(pdf);
		// Without a licence the product reports that it cannot convert.
		assertFalse(PDFALive.get().canConvert());
		// the processor cancels itself before the document is read
		assertThrows(FunctorCancelledException.class, () -> Stage.run(new String[] { "process", DocumentConverterFactory.ID,
				"document=" + pdf, IProcessor.ARG_WAIT_FOR_COMPLETION + "=true" }));
		assertTrue(java.util.Arrays.equals(before, Files.readAllBytes(pdf)));
	}

	@Test
	void conversionBehindTheGateDeclaresPdfA() throws Exception {
		Path pdf = createPdf();
		IArgs args = Args.create();
		args.put("document", pdf.toString());
		// Opens the file through the library; its implementation is the library's PDDocument used
		// by the conversions.
		IDocument document = DocumentTools.getDocument(args, "document");
		PDDocument pdDocument = (PDDocument) document.getImpl();
		// the conversion steps of DocumentConverter after its licence check
		DocumentWalker walker = new DocumentWalker();
		FontProfiler fontProfiler = new FontProfiler();
		// The profiler is registered as a page visitor before the walk, so its font profiles exist
		// when finish is called.
		walker.addPageVisitor(fontProfiler);
		// Conversions for PDF/A-2b, the level whose declaration is then searched in the XMP.
		java.util.Collection<IConversion> conversions = new DocumentConverterFactory().createConversions(document,
				PDFAComplianceLevel.PDFA_2B);
		for (IConversion conversion : conversions) {
			// Every conversion is initialized with the document and the walker before the single
			// walk.
			conversion.initialize(pdDocument, walker);
		}
		walker.walk(pdDocument);
		for (IConversion conversion : conversions) {
			// Each conversion finishes after the walk with the walker's load warnings and the
			// collected font profiles.
			conversion.finish(pdDocument, walker.getLoadWarnings(), fontProfiler.getFontProfiles());
		}
		// Full write mode without auto update, then save writes back to the input file, which is
		// read again below.
		pdDocument.setWriteModeHint(EnumWriteMode.FULL);
		pdDocument.setAutoUpdate(false);
		pdDocument.save();
		document.close();
		try (org.apache.pdfbox.pdmodel.PDDocument doc = Loader.loadPDF(pdf.toFile())) {
			String xmp = new String(doc.getDocumentCatalog().getMetadata().toByteArray(), StandardCharsets.UTF_8);
			// The XMP metadata must carry the "pdfaid:part" property; the metadata is the failure
			// message.
			assertTrue(xmp.contains("pdfaid:part"), xmp);
		}
	}
}
