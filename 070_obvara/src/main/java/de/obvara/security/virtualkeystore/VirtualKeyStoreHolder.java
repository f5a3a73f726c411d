/*
 * Wraps a VirtualKeyStore loaded from one file and reloads it when the file changes. Every
 * delegating method first goes through basicGetImpl, whose refresh reparses when no locator exists
 * yet or the locator reports the file out of sync, and then fires a change event. Add and remove
 * fire another event after delegating, but nothing is written until save, which writes the store
 * and resyncs the locator so its own write does not count as a change. Because reparse replaces
 * impl, edits not yet saved are dropped once the file changes on disk.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * An IVirtualKeyStore backed by a file, reparsed whenever the file changes.
 */
public class VirtualKeyStoreHolder implements INotificationSupport,
		IVirtualKeyStore {

	/**
	 * Parses at once so the locator exists. refresh loads the file itself when no locator is set
	 * yet.
	 */
	static public VirtualKeyStoreHolder createFromFile(File file)
			throws IOException {
		VirtualKeyStoreHolder vk = new VirtualKeyStoreHolder(file);
		vk.reparse();
		return vk;
	}

	/**
	 * Null until the first reparse; save does nothing while it is null.
	 */
	private IVirtualKeyStore impl;

	private final File file;

	private ILocator locator;

	private EventDispatcher dispatcher = new EventDispatcher(this);

	public VirtualKeyStoreHolder(File file) {
		super();
		this.file = file;
	}

	public void addEntry(IVirtualKeyStoreEntry entry) {
		basicGetImpl().addEntry(entry);
		triggerChanged();
	}

	public void addEntry(IVirtualKeyStoreEntry entry, boolean generateAlias) {
		basicGetImpl().addEntry(entry, generateAlias);
		triggerChanged();
	}

	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.addNotificationListener(eventType, listener);
	}

	/**
	 * The interface methods declare no IOException, so a failed reload is rethrown unchecked as
	 * TunnelingException.
	 */
	protected IVirtualKeyStore basicGetImpl() {
		try {
			refresh();
		} catch (IOException e) {
			throw new TunnelingException(e);
		}
		return impl;
	}

	public boolean containsAlias(String id) {
		return basicGetImpl().containsAlias(id);
	}

	public List getCertificates() throws Exception {
		return basicGetImpl().getCertificates();
	}

	public List getEntries() {
		return basicGetImpl().getEntries();
	}

	public IVirtualKeyStoreEntry getEntry(String id) {
		return basicGetImpl().getEntry(id);
	}

	public File getFile() {
		return file;
	}

	public List getIDEntries() {
		return basicGetImpl().getIDEntries();
	}

	protected ILocator getLocator() {
		return locator;
	}

	public List getTrustedCertificateEntries() {
		return basicGetImpl().getTrustedCertificateEntries();
	}

	public List getTrustedCertificates() throws Exception {
		return basicGetImpl().getTrustedCertificates();
	}

	public List getUntrustedCertificateEntries() {
		return basicGetImpl().getUntrustedCertificateEntries();
	}

	public List getUntrustedCertificates() throws Exception {
		return basicGetImpl().getUntrustedCertificates();
	}

	/**
	 * The check and the reparse run under one lock, so a single change is reparsed only once even
	 * with concurrent callers.
	 */
	protected synchronized void refresh() throws IOException {
		if (getLocator() == null || getLocator().isOutOfSynch()) {
			reparse();
			triggerChanged();
		}
	}

	public void removeEntry(String id) {
		basicGetImpl().removeEntry(id);
		triggerChanged();
	}

	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(eventType, listener);
	}

	protected synchronized void reparse() throws IOException {
		// A missing file, or a path that is not a regular file, gives an empty store rather than
		// an error.
		if (getFile().isFile()) {
			FileInputStream in = new FileInputStream(getFile());
			try {
				impl = VirtualKeyStoreTools.createVirtualKeyStore(in);
			} finally {
				StreamTools.close(in);
			}
		} else {
			impl = new VirtualKeyStore();
		}
		// Relative resolver paths resolve next to the keystore file: for /ks/store.xml, "a.p7"
		// becomes /ks/a.p7.
		impl.setBaseDir(getFile().getParentFile());
		updateLocator();
	}

	public File resolveFile(String path) {
		return basicGetImpl().resolveFile(path);
	}

	public void save() throws IOException {
		FileOutputStream fileOutputStream = null;
		if (impl == null) {
			return;
		}
		try {
			fileOutputStream = new FileOutputStream(getFile());
			VirtualKeyStoreTools.serialize(impl, fileOutputStream);
		} finally {
			StreamTools.close(fileOutputStream);
		}
		// The locator is resynced after writing, so the next refresh does not reparse the file
		// just saved.
		updateLocator();
	}

	/**
	 * The base directory is always taken from the file's parent in reparse, so values set from
	 * outside are ignored.
	 */
	public void setBaseDir(File dir) {
		// ignore
	}

	public int size() {
		return basicGetImpl().size();
	}

	protected void triggerChanged() {
		dispatcher.triggerEvent(new AttributeChangedEvent(this, "", null, null)); //$NON-NLS-1$
	}

	protected void updateLocator() {
		FileLocator fileLocator = new FileLocator(getFile());
		// The locator is synched right after parsing or writing, marking the file state the
		// in-memory store matches.
		fileLocator.setSynchSynchronous(true);
		fileLocator.synch();
		locator = fileLocator;
	}

}
