/*
 * Loads key stores from files and keeps one cache entry per file, so repeated lookups reuse a
 * store already loaded. Each Entry holds its store through a soft reference, so the garbage
 * collector may drop it under memory pressure and the next lookup then reloads it from the file. A
 * failed load is remembered and rethrown on later lookups until the file's modification time moves
 * past the time recorded at the load attempt, which discards both the cached store and the cached
 * failure.
 */
package de.obvara.security.keystore;

import de.obvara.tools.stream.StreamTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

public class DefaultKeyStoreOutlet implements IKeyStoreOutlet {

	static private class Entry {
		private File file;
		private String type;
		private SoftReference keyStore;
		private Exception keyStoreEx;
		private long lastModified;

		public Entry(File file, String type) {
			super();
			this.file = file;
			this.type = type;
		}

		/**
		 * Rethrows a remembered load failure with its own type when it is an IOException or
		 * GeneralSecurityException, and wraps any other exception in an IOException.
		 */
		protected void checkKeyStoreEx() throws IOException,
				GeneralSecurityException {
			if (keyStoreEx != null) {
				if (keyStoreEx instanceof IOException) {
					throw (IOException) keyStoreEx;
				}
				if (keyStoreEx instanceof GeneralSecurityException) {
					throw (GeneralSecurityException) keyStoreEx;
				}
				throw new IOException(keyStoreEx);
			}
		}

		/**
		 * Get the underlying {@link KeyStore}.
		 * 
		 * @return The underlying {@link KeyStore}.
		 */
		public KeyStore getKeyStore() throws GeneralSecurityException,
				IOException {
			KeyStore ks = null;
			if (keyStore != null || keyStoreEx != null) {
				ks = keyStore == null ? null : (KeyStore) keyStore.get();
				if (file.lastModified() > lastModified) {
					ks = null;
					keyStore = null;
					keyStoreEx = null;
				}
			}
			if (ks == null) {
				checkKeyStoreEx();
				try {
					ks = loadKeyStore();
					keyStore = new SoftReference(ks);
				} catch (Exception e) {
					keyStoreEx = e;
				}
				checkKeyStoreEx();
			}
			return ks;
		}

		protected KeyStore loadKeyStore() throws GeneralSecurityException,
				IOException {
			InputStream in = null;
			try {
				// Recorded before the file is opened, so a change written after this point counts
				// as newer on the next lookup.
				lastModified = file.lastModified();
				in = new FileInputStream(file);
				KeyStore ks = KeyStore.getInstance(type);
				ks.load(in, null);
				return ks;
			} finally {
				StreamTools.close(in);
			}
		}
	}

	private Map cache = new HashMap();

	@Override
	public KeyStore lookupKeyStore(File file, String type)
			throws GeneralSecurityException, IOException {
		if (type == null) {
			type = "JKS";
		}
		// The cache is keyed by file alone, so a later call for the same file with a different
		// type gets the entry created with the first type.
		Entry entry = (Entry) cache.get(file);
		if (entry == null) {
			entry = new Entry(file, type);
			cache.put(file, entry);
		}
		return entry.getKeyStore();
	}
}
