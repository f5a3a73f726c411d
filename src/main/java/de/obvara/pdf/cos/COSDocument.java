package de.obvara.pdf.cos;

import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.st.STDocument;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A PDF document at the COS level: the trailer and the objects reachable from it, stored by an
 * {@link STDocument}. Listeners hear of document level changes (locator, dirty flag,
 * everything); monitors hear of every object before it changes.
 */
public class COSDocument {

	static public final Object SLOT_ALL = new Attribute("all");

	static public final Object SLOT_DIRTY = new Attribute("dirty");

	static public final Object SLOT_LOCATOR = new Attribute("locator");

	/**
	 * Read a document.
	 */
	static public COSDocument createFromLocator(ILocator locator, Map<String, Object> options)
			throws IOException, COSLoadException {
		STDocument stDoc = STDocument.createFromLocator(locator, options);
		COSDocument doc = new COSDocument(stDoc);
		stDoc.load();
		return doc;
	}

	/**
	 * A new, empty document with a catalog.
	 */
	static public COSDocument createNew() {
		COSDocument doc = new COSDocument(STDocument.createNew());
		COSCatalog catalog = COSCatalog.createNew();
		doc.getTrailer().cosSetField(COSTrailer.DK_Root, catalog.cosGetObject());
		doc.stGetDoc().setDirty(false);
		return doc;
	}

	private final STDocument stDoc;

	private final Map<Object, Object> attributes = new HashMap<>();

	private final List<ICOSDocumentListener> listeners = new ArrayList<>();

	private final List<ICOSMonitor> monitors = new ArrayList<>();

	protected COSDocument(STDocument stDoc) {
		this.stDoc = stDoc;
		stDoc.setDoc(this);
	}

	public synchronized void addDocumentListener(ICOSDocumentListener listener) {
		listeners.add(listener);
	}

	public synchronized void addMonitor(ICOSMonitor monitor) {
		monitors.add(monitor);
	}

	public void close() throws IOException {
		stDoc.close();
	}

	/**
	 * Tell listeners that slot changed.
	 */
	public void fireChanged(Object slot, Object oldValue, Object newValue) {
		List<ICOSDocumentListener> copy;
		synchronized (this) {
			copy = new ArrayList<>(listeners);
		}
		for (ICOSDocumentListener listener : copy) {
			listener.changed(this, slot, oldValue, newValue);
		}
	}

	public synchronized Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public COSCatalog getCatalog() {
		return getTrailer().getCatalog();
	}

	/**
	 * The document information dictionary, or null if there is none.
	 */
	public COSInfoDict getInfoDict() {
		return getTrailer().getInfoDict();
	}

	public ILocator getLocator() {
		return stDoc.getLocator();
	}

	public COSTrailer getTrailer() {
		return COSTrailer.createFromCos(stDoc.cosGetTrailer());
	}

	public boolean isDirty() {
		return stDoc.isDirty();
	}

	/**
	 * Give a new indirect object (and the new indirect objects it holds) an object number in
	 * this document.
	 */
	public void register(COSIndirectObject io) {
		if (io.isRegistered()) {
			return;
		}
		java.util.ArrayDeque<COSDocumentElement> todo = new java.util.ArrayDeque<>();
		todo.add(io);
		while (!todo.isEmpty()) {
			COSDocumentElement element = todo.poll();
			if (element instanceof COSIndirectObject) {
				COSIndirectObject ref = (COSIndirectObject) element;
				if (ref.isRegistered()) {
					continue;
				}
				stDoc.addObject(ref);
				todo.add(ref.dereference());
			} else if (element instanceof COSArray) {
				((COSArray) element).basicIterator().forEachRemaining(todo::add);
			} else if (element instanceof COSDictionary) {
				((COSDictionary) element).basicIterator().forEachRemaining(todo::add);
			} else if (element instanceof COSStream) {
				todo.add(((COSStream) element).getDict());
			}
		}
	}

	public synchronized Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	public synchronized void removeDocumentListener(ICOSDocumentListener listener) {
		listeners.remove(listener);
	}

	public synchronized void removeMonitor(ICOSMonitor monitor) {
		monitors.remove(monitor);
	}

	/**
	 * Write the document to locator (see {@link STDocument#save(ILocator, Map)}).
	 */
	public void save(ILocator locator, Map<String, Object> options) throws IOException {
		stDoc.save(locator, options);
	}

	public synchronized Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}

	public STDocument stGetDoc() {
		return stDoc;
	}

	/**
	 * An object of this document will change.
	 */
	protected void willChange(COSObject object) {
		List<ICOSMonitor> copy;
		synchronized (this) {
			copy = monitors.isEmpty() ? null : new ArrayList<>(monitors);
		}
		if (copy != null) {
			for (ICOSMonitor monitor : copy) {
				monitor.willChange(object);
			}
		}
		stDoc.setDirty(true);
	}
}
