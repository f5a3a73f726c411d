package de.obvara.document.type.pdf;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.document.model.IPagedDocument;
import de.obvara.document.undo.UndoManager;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.ICOSDocumentListener;
import de.obvara.pdf.pd.PDDocument;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The PDF document implementation.
 * 
 * 
 */
public class PDFDocument extends CommonDocument<PDDocument> implements
		IPagedDocument<PDDocument> {

	private static final Logger Log = LoggerFactory
			.getLogger(PDFDocument.class);

	private ICOSDocumentListener listenDocument = new ICOSDocumentListener() {

		public void changed(COSDocument document, Object slot, Object oldValue,
				Object newValue) {
			onCOSDocumentChange(slot);
		}
	};

	/**
	 * Connects the undo manager to the COS document session and listens for COS changes; the
	 * listener is removed again in closeImpl.
	 */
	protected PDFDocument(IDocumentType type, PDDocument doc) {
		super(type, doc.getLocator(), doc);
		DocumentSession session = DocumentSession.get(doc.cosGetDoc());
		UndoManager undoManager = UndoManager.get(doc);
		session.setUndoManager(undoManager);
		doc.cosGetDoc().addDocumentListener(listenDocument);
	}

	@Override
	protected void closeImpl() {
		super.closeImpl();
		PDDocument pdDoc = (PDDocument) getImpl();
		// The listener is removed before closing so this wrapper stops mirroring the document; a
		// failing close is only logged.
		pdDoc.cosGetDoc().removeDocumentListener(listenDocument);
		try {
			pdDoc.close();
		} catch (IOException e) {
			Log.warn(e.getMessage(), e);
		}
	}

	/**
	 * Return the author information of the document.
	 * 
	 * @return The author
	 */
	public String getAuthor() {
		if (getImpl() != null) {
			return ((PDDocument) getImpl()).getAuthor();
		}
		// Empty string when there is no implementation document.
		return "";
	}

	/**
	 * Return the total number of pages in this document.
	 * 
	 * @return The total number of pages in this document.
	 */
	public int getPageCount() {
		// Unlike getAuthor and getTitle there is no null check, so this requires an implementation
		// document.
		return ((PDDocument) getImpl()).getPageTree().getCount();
	}

	/**
	 * Return the document title.
	 * 
	 * @return The document title.
	 */
	public String getTitle() {
		if (getImpl() != null) {
			return ((PDDocument) getImpl()).getTitle();
		}
		return "";
	}

	public boolean isChanged() {
		return ((PDDocument) getImpl()).isDirty();
	}

	/**
	 * Keeps locator and changed flag in step with the COS document; SLOT_ALL refreshes both and
	 * then notifies that everything changed.
	 */
	protected void onCOSDocumentChange(Object slot) {
		if (slot == COSDocument.SLOT_LOCATOR) {
			setLocator(((PDDocument) getImpl()).getLocator());
			setChanged(((PDDocument) getImpl()).isDirty());
		}
		if (slot == COSDocument.SLOT_DIRTY) {
			setChanged(((PDDocument) getImpl()).isDirty());
		}
		if (slot == COSDocument.SLOT_ALL) {
			setLocator(((PDDocument) getImpl()).getLocator());
			setChanged(((PDDocument) getImpl()).isDirty());
			triggerChangedAll();
		}
	}

	/**
	 * Update the author entry in the document information dictionary.
	 * 
	 * @param name
	 *            The new author.
	 */
	public void setAuthor(String name) {
		if (getImpl() != null) {
			((PDDocument) getImpl()).setAuthor(name);
		}
	}

	/**
	 * Update the document title entry in the document information dictionary.
	 * 
	 * @param name
	 *            The new document title.
	 */
	public void setTitle(String name) {
		if (getImpl() != null) {
			((PDDocument) getImpl()).setTitle(name);
		}
	}
}
