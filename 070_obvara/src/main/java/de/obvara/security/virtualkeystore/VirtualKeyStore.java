package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.IX509Certificate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * An implementation of IVirtualKeyStore and the top level jxb class for
 * xml serialization.
 * 
 */
@XmlRootElement(name = "virtualKeystore")
public class VirtualKeyStore implements IVirtualKeyStore {

	@XmlElement(name = "entry")
	@XmlJavaTypeAdapter(VirtualKeyStoreEntryAdapter.class)
	private List<IVirtualKeyStoreEntry> entries = new ArrayList<IVirtualKeyStoreEntry>();

	@XmlTransient
	private File baseDir;

	public VirtualKeyStore() {
		super();
	}

	public void addEntry(IVirtualKeyStoreEntry entry) {
		addEntry(entry, false);
	}

	/**
	 * With generateId the entry's own alias is replaced by a generated one before the entry is
	 * attached. Otherwise the caller's alias is kept, and a duplicate alias is not rejected.
	 */
	public void addEntry(IVirtualKeyStoreEntry entry, boolean generateId) {
		if (generateId) {
			String id = VirtualKeyStoreTools.generateKeyStoreAlias(this);
			entry.setAlias(id);
		}
		entry.setParent(this);
		entries.add(entry);
	}

	/**
	 * JAXB calls this after unmarshalling. Entries created from XML have no parent until this loop
	 * links them back to the store.
	 */
	@SuppressWarnings("unused")
	public void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		for (IVirtualKeyStoreEntry entry : entries) {
			entry.setParent(this);
		}
	}

	/**
	 * id must not be null. The first entry with an equal alias decides the result.
	 */
	public boolean containsAlias(String id) {
		for (IVirtualKeyStoreEntry se : entries) {
			if (id.equals(se.getAlias())) {
				return true;
			}
		}
		return false;
	}

	public File getBaseDir() {
		return this.baseDir;
	}

	/**
	 * Entries whose certificate is null are left out. An exception from any entry aborts the whole
	 * list.
	 */
	public List getCertificates() throws Exception {
		List result = new ArrayList();
		for (IVirtualKeyStoreEntry entry : (List<IVirtualKeyStoreEntry>) getEntries()) {
			IX509Certificate cert = entry.getCertificate();
			if (cert != null) {
				result.add(cert);
			}
		}
		return result;
	}

	/**
	 * Returns a copy, so callers may change or iterate it while entries are added or removed.
	 */
	public List getEntries() {
		return new ArrayList(entries);
	}

	public IVirtualKeyStoreEntry getEntry(String id) {
		for (IVirtualKeyStoreEntry se : entries) {
			if (id.equals(se.getAlias())) {
				return se;
			}
		}
		return null;
	}

	/**
	 * Return a list of all idEntries in this keystore
	 * 
	 * @return list of entries
	 */
	public List getIDEntries() {
		List result = new ArrayList();
		for (IVirtualKeyStoreEntry entry : (List<IVirtualKeyStoreEntry>) getEntries()) {
			if (entry instanceof IVirtualKeyStoreIDEntry) {
				result.add(entry);
			}
		}
		return result;
	}

	/**
	 * Return a list of all trustedCertificateEntries in this keystore
	 * 
	 * @return list of entries
	 */
	public List getTrustedCertificateEntries() {
		List result = new ArrayList();
		for (IVirtualKeyStoreEntry entry : (List<IVirtualKeyStoreEntry>) getEntries()) {
			// Trusted and untrusted entries split all entries except the ID entries, which only
			// getIDEntries lists. Every other entry lands in exactly one of the two lists.
			if (entry.isTrusted() && !(entry instanceof IVirtualKeyStoreIDEntry)) {
				result.add(entry);
			}
		}
		return result;
	}

	public List getTrustedCertificates() throws Exception {
		List result = new ArrayList();
		for (IVirtualKeyStoreEntry entry : (List<IVirtualKeyStoreEntry>) getTrustedCertificateEntries()) {
			IX509Certificate cert = entry.getCertificate();
			if (cert != null) {
				result.add(cert);
			}
		}
		return result;
	}

	/**
	 * Return a list of all untrustedCertificateEntries in this keystore
	 * 
	 * @return list of entries
	 */
	public List getUntrustedCertificateEntries() {
		List result = new ArrayList();
		for (IVirtualKeyStoreEntry entry : (List<IVirtualKeyStoreEntry>) getEntries()) {
			if (!entry.isTrusted() && !(entry instanceof IVirtualKeyStoreIDEntry)) {
				result.add(entry);
			}
		}
		return result;
	}

	public List getUntrustedCertificates() throws Exception {
		List result = new ArrayList();
		for (IVirtualKeyStoreEntry entry : (List<IVirtualKeyStoreEntry>) getUntrustedCertificateEntries()) {
			IX509Certificate cert = entry.getCertificate();
			if (cert != null) {
				result.add(cert);
			}
		}
		return result;
	}

	/**
	 * Only the first entry with this alias is removed, and its parent link is cleared afterwards.
	 */
	public void removeEntry(String id) {
		IVirtualKeyStoreEntry entry = getEntry(id);
		if (entry != null) {
			entries.remove(entry);
			entry.setParent(null);
		}
	}

	/**
	 * Resolve a relative path against the base directory, if any.
	 */
	public File resolveFile(String path) {
		// Absolute paths are returned unchanged. A relative path is resolved against the base dir,
		// so "certs/a.p7" with base dir /ks gives /ks/certs/a.p7. Without a base dir it stays
		// relative to the working directory.
		File file = new File(path);
		if (!file.isAbsolute() && getBaseDir() != null) {
			file = new File(getBaseDir(), path);
		}
		return file;
	}

	public void setBaseDir(File baseDir) {
		this.baseDir = baseDir;
	}

	public int size() {
		return entries.size();
	}

}
