package de.obvara.document.type.pdf;

import de.obvara.document.undo.UndoManager;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.ICOSMonitor;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.objectsession.ObjectSessionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a helper "record" class connecting features to a
 * de.obvara.pdf.cos.COSDocument.
 * 
 * 
 */
public class DocumentSession {

	private static final Logger Log = LoggerFactory
			.getLogger(DocumentSession.class);

	/**
	 * Retrieve the session associated with a COSDocument, creating it if
	 * necessary.
	 * 
	 * @param doc
	 * 
	 * @return The document session associated with doc.
	 */
	static public DocumentSession get(COSDocument doc) {
		// The constructor attaches the new session to doc, so later calls for the same document
		// return this same instance.
		DocumentSession result = (DocumentSession) doc
				.getAttribute(ATTR_DOCUMENT_SESSION);
		if (result == null) {
			result = new DocumentSession(doc);
		}
		return result;
	}

	private final COSDocument doc;

	private ICOSMonitor monitor = new ICOSMonitor() {

		public void willChange(Object change) {
			recordChange((COSObject) change);
		}

	};

	private Synchpoint synchpoint;

	private UndoManager undoManager;

	private static final Attribute ATTR_DOCUMENT_SESSION = new Attribute(
			"documentSession");

	/**
	 * Create a DocumentSession for doc and attach it to the document.
	 * 
	 * @param doc
	 */
	protected DocumentSession(COSDocument doc) {
		this.doc = doc;
		// Registered as an attribute before the monitor is added, so get() finds this session from
		// then on; the monitor forwards every willChange to recordChange.
		this.doc.setAttribute(ATTR_DOCUMENT_SESSION, this);
		this.doc.addMonitor(monitor);
	}

	public COSDocument getDoc() {
		return doc;
	}

	protected Synchpoint getSynchpoint() {
		return synchpoint;
	}

	public UndoManager getUndoManager() {
		return undoManager;
	}

	/**
	 * Changes are recorded only while a synchpoint is current; a session failure is only logged,
	 * so the change to the COS object still goes ahead.
	 */
	protected void recordChange(COSObject change) {
		if (getSynchpoint() == null) {
			return;
		}
		try {
			getSynchpoint().getObjectSession().change(change);
		} catch (ObjectSessionException e) {
			Log.warn(e.getMessage(), e);
		}
	}

	protected void setSynchpoint(Synchpoint synchpoint) {
		this.synchpoint = synchpoint;
	}

	public void setUndoManager(UndoManager undoManager) {
		this.undoManager = undoManager;
	}

	/**
	 * The new synchpoint is chained to the previous current one and becomes current, so later
	 * changes are recorded in it.
	 */
	public Synchpoint synchpoint(Object context, String label) {
		Synchpoint tempSynchpoint = new Synchpoint(this, getSynchpoint(),
				context, label);
		setSynchpoint(tempSynchpoint);
		return tempSynchpoint;
	}
}
