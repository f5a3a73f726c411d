/*
 * Tests build small PDFs with Apache PDFBox, open them with this library, make changes, and save
 * and reload them so that each save adds a revision, as the revision counts show.
 * HistoryTools.generateHistory is then asked for the changes made after a given revision. The
 * first test adds an empty signature, finds the revision defining it, then adds a title, a note
 * and a second signature field. The second test rotates a page that a link points to and checks
 * that the page is still reported.
 */
package de.obvara.pdf.signature.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.pdf.app.acroform.FormHandlerFactory;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSTools;
import de.obvara.pdf.design.widget.NewFieldReference;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDLinkAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.signature.change.CommonDocumentChange;
import de.obvara.pdf.signature.change.FormChangeType;
import de.obvara.pdf.signature.change.WidgetChange;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.tools.locator.ByteArrayLocator;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The changes after a signed revision, as a signature validator judges them.
 */
class HistoryToolsTest {

	/**
	 * Saves into an in-memory locator and reloads from its bytes under a new name, so later checks
	 * see only what was written.
	 */
	static PDDocument reopen(PDDocument doc) throws Exception {
		ByteArrayLocator target = new ByteArrayLocator(null, "out.pdf");
		doc.save(target);
		return PDDocument.createFromLocator(new ByteArrayLocator(target.getBytes(), "re.pdf"));
	}

	@Test
	void changesAfterSigningAreClassified() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (org.apache.pdfbox.pdmodel.PDDocument pdf = new org.apache.pdfbox.pdmodel.PDDocument()) {
			pdf.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			pdf.save(out);
		}
		PDDocument doc = PDDocument.createFromLocator(new ByteArrayLocator(out.toByteArray(), "in.pdf"));
		NewFieldReference reference = new NewFieldReference(doc, "Sig");
		reference.setVisible(false);
		PDAFSignatureField field = (PDAFSignatureField) reference.getField();
		PDSignature signature = PDSignature.META.createNew();
		FormHandlerFactory.get().createFormHandler(doc, null).setFieldValue(field, signature);
		PDDocument signed = reopen(doc);

		// Two revisions: the file written by PDFBox and the one added by reopen.
		List<COSTools.IRevision> revisions = COSTools.getRevisions(signed.cosGetDoc());
		assertEquals(2, revisions.size());
		// The signature dictionary's object number is read from the reloaded document, since
		// revisions refer to reloaded objects.
		int sigNumber = ((PDAFSignatureField) signed.getAcroForm().getField(field.getQualifiedName())).getSignature()
				.cosGetObject().getIndirectObject().getObjectNumber();
		// The signed revision is the one defining that object; its length equals the second
		// revision's, so it is the last one.
		COSTools.IRevision signedRevision = revisions.stream().filter(r -> r.definesObject(sigNumber)).findFirst()
				.get();
		assertEquals(revisions.get(1).getLength(), signedRevision.getLength());
		// Nothing follows the signed revision yet, so the history after it is empty.
		assertTrue(HistoryTools.generateHistory(signed.cosGetDoc(), signedRevision).isEmpty());

		// The changes below must fall into exactly three distinct types, annotation, ignorable and
		// widget, as the sorted list compared afterwards shows.
		signed.setTitle("later");
		PDAnnotation note = PDAnnotation.META.createNew();
		note.cosSetField(PDAnnotation.DK_Subtype, de.obvara.pdf.cos.COSName.constant("Text"));
		signed.getPageTree().getFirstPage().addAnnotation(note);
		NewFieldReference second = new NewFieldReference(signed, "Sig");
		second.setVisible(false);
		second.getField();
		PDDocument changed = reopen(signed);

		List<IDocumentChange> changes = HistoryTools.generateHistory(changed.cosGetDoc(),
				COSTools.getRevisions(changed.cosGetDoc()).get(1));
		List<String> types = changes.stream().map(IDocumentChange::getType).distinct().sorted()
				.collect(Collectors.toList());
		assertEquals(List.of("annotation", "ignorable", "widget"), types);
		WidgetChange widget = (WidgetChange) changes.stream().filter(c -> c instanceof WidgetChange).findFirst()
				.get();
		assertEquals(FormChangeType.TYPE_SIGNATURE, widget.getAnnotationType());
		// The second field is a signature field that did not exist in the signed revision, so its
		// widget shows as added.
		assertEquals("added", widget.getModification());
	}

	@Test
	void aPageALinkPointsToIsStillCompared() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (org.apache.pdfbox.pdmodel.PDDocument pdf = new org.apache.pdfbox.pdmodel.PDDocument()) {
			pdf.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			pdf.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			pdf.save(out);
		}
		PDDocument doc = PDDocument.createFromLocator(new ByteArrayLocator(out.toByteArray(), "in.pdf"));
		PDPage target = doc.getPageTree().getPages().get(1);
		PDLinkAnnotation link = PDLinkAnnotation.META.createNew();
		// /Dest is an explicit destination array [page /Fit] pointing at the second page.
		link.cosSetField(COSName.constant("Dest"), COSArray.create().add(target.cosGetObject()).add(COSName.constant("Fit")));
		doc.getPageTree().getFirstPage().addAnnotation(link);
		// Rotating the target changes the page object itself, in the same revision as the new
		// link.
		target.setRotate(90);
		PDDocument changed = reopen(doc);

		// The object number is read from the reloaded document, since that is what the reported
		// changes carry.
		int pageNumber = changed.getPageTree().getPages().get(1).cosGetObject().getIndirectObject().getObjectNumber();
		// Revision 0 is the PDFBox file, so every change made in this test comes after it.
		List<IDocumentChange> changes = HistoryTools.generateHistory(changed.cosGetDoc(),
				COSTools.getRevisions(changed.cosGetDoc()).get(0));
		// the link explains itself, not the page it points to
		assertTrue(changes.stream().anyMatch(c -> IDocumentChange.TYPE_DEFAULT.equals(c.getType())
				&& ((CommonDocumentChange) c).getObjectNumber() == pageNumber), changes.toString());
	}
}
