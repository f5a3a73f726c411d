/*
 * Exercises PDFDocumentType on a one-page PDF built with Apache PDFBox: it opens the file through
 * a locator, changes the title, saves with invoke("save") into an in-memory locator and reopens
 * the result. The saved bytes begin with the original file unchanged, so the change is appended as
 * an incremental update. It also drives the DocumentSession undo, where a synchpoint taken before
 * a change rolls that change back and forward. Creating a new document from pageCount and pageSize
 * args gives pages of that size and a first-page open action.
 */
package de.obvara.document.type.pdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ByteArrayLocator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.junit.jupiter.api.Test;

/**
 * A PDF is opened through the PDF document type, changed, saved incrementally and reopened
 * with the change; and the undo session the document type sets up.
 */
class PDFDocumentTypeTest {

	/**
	 * Builds the input with PDFBox itself, titled "original", so no test file is needed.
	 */
	static byte[] createPdf() throws IOException {
		try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
			doc.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			doc.getDocumentInformation().setTitle("original");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	@Test
	void openChangeSaveIncrementallyReopen() throws Exception {
		byte[] original = createPdf();
		PDFDocumentType type = new PDFDocumentType();
		PDFDocument document = type.createFromLocator(new ByteArrayLocator(original, "in.pdf"), Args.create());
		assertEquals("original", document.getTitle());
		assertEquals(1, document.getPageCount());
		assertFalse(document.isChanged());

		document.setTitle("changed");
		assertTrue(document.isChanged());

		// With null bytes the locator starts empty and receives the saved output.
		ByteArrayLocator target = new ByteArrayLocator(null, "out.pdf");
		Args args = Args.create();
		args.put("locator", target);
		document.invoke("save", args);
		// Saving clears the changed flag, and the document's locator becomes the save target.
		assertFalse(document.isChanged());
		assertEquals(target, document.getLocator());

		byte[] saved = target.getBytes();
		// Comparing the prefix proves the save was incremental: the original bytes come first,
		// unchanged, and the update follows them.
		assertArrayEquals(original, Arrays.copyOf(saved, original.length));
		IDocument<?> reopened = new PDFDocumentType()
				.createFromLocator(new ByteArrayLocator(saved, "reopened.pdf"), Args.create());
		assertEquals("changed", ((PDDocument) reopened.getImpl()).getTitle());
		reopened.release(null);
		document.release(null);
	}

	@Test
	void rollbackOfSynchpointUndoesTheChangeAndRollforwardRedoesIt() throws Exception {
		PDFDocument document = new PDFDocumentType()
				.createFromLocator(new ByteArrayLocator(createPdf(), "undo.pdf"), Args.create());
		PDDocument pdDoc = document.getImpl();
		// The session is looked up from the underlying COS document, where the document type
		// attached it on open.
		DocumentSession session = DocumentSession.get(pdDoc.cosGetDoc());
		// The synchpoint is taken before the change, so rollback restores the title as it was at
		// this point.
		Synchpoint point = session.synchpoint(null, "retitle");
		document.setTitle("changed");
		assertEquals("changed", document.getTitle());

		point.rollback();
		assertEquals("original", document.getTitle());
		point.rollforward();
		assertEquals("changed", document.getTitle());
		document.release(null);
	}

	@Test
	void newDocumentHasRequestedPagesAndSavesInFull() throws Exception {
		Args args = Args.create();
		args.put("pageCount", 3);
		args.put("pageSize", "A5");
		PDFDocument document = new PDFDocumentType().createNew(args);
		assertEquals(3, document.getPageCount());
		ByteArrayLocator target = new ByteArrayLocator(null, "new.pdf");
		Args saveArgs = Args.create();
		saveArgs.put("locator", target);
		document.invoke("save", saveArgs);
		try (org.apache.pdfbox.pdmodel.PDDocument check = org.apache.pdfbox.Loader.loadPDF(target.getBytes())) {
			assertEquals(3, check.getNumberOfPages());
			// A5 is 148 mm wide, which is 148 / 25.4 * 72 = 419.5 points; the assertion holds the
			// width to 420 within 0.01, so the size is rounded to whole points.
			assertEquals(420, check.getPage(0).getMediaBox().getWidth(), 0.01);
			// the default go-to page 1 opens the first page
			PDActionGoTo open = (PDActionGoTo) check.getDocumentCatalog().getOpenAction();
			// retrievePageNumber is zero-based, so 0 means page 1.
			assertEquals(0, ((PDPageDestination) open.getDestination()).retrievePageNumber());
		}
		document.release(null);
	}
}
