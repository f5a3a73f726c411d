package de.obvara.security.virtualkeystore;

import java.io.File;
import java.util.List;

public interface IVirtualKeyStore {

	/**
	 * add a new named entry. Entries with an identical alias will be
	 * overwritten
	 * 
	 * @param entry
	 */
	public void addEntry(IVirtualKeyStoreEntry entry);

	/**
	 * add a new named entry. If force is true entries with an identical alias
	 * will be overwritten, otherwise an exception is thrown
	 * 
	 * @param entry
	 */
	public void addEntry(IVirtualKeyStoreEntry entry, boolean force);

	public boolean containsAlias(String alias);

	/**
	 * These lists are raw types, so callers must cast the elements themselves.
	 */
	public List getCertificates() throws Exception;

	public List<IVirtualKeyStoreEntry> getEntries();

	public IVirtualKeyStoreEntry getEntry(String alias);

	public List getIDEntries();

	public List<IVirtualKeyStoreEntry> getTrustedCertificateEntries();

	public List getTrustedCertificates() throws Exception;

	public List<IVirtualKeyStoreEntry> getUntrustedCertificateEntries();

	public List getUntrustedCertificates() throws Exception;

	/**
	 * remove the entry with a given alias
	 * 
	 * @param alias
	 */
	public void removeEntry(String alias);

	public File resolveFile(String path);

	/**
	 * resolveFile() is the method that entries and resolvers call to resolve their relative paths.
	 */
	public void setBaseDir(File baseDir);

	/**
	 * number of keystore entries
	 * 
	 * @return number of keystore entries
	 */
	public int size();
}
