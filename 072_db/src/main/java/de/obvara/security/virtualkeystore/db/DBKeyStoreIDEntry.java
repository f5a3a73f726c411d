/*
 * Represents a key store entry backed by a database KeyRef row and addressed by the alias "key_"
 * followed by that row's id. lookup parses such an alias back into an id and loads the KeyRef
 * through the store's entity manager, while getAlias builds the same form from the row.
 * Certificate and private key reads delegate to DBKeyStoreTools.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.security.KeyRef;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.virtualkeystore.core.IPrivateKeyResolver;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreIDEntry;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

public class DBKeyStoreIDEntry extends DBKeyStoreEntry implements
		IVirtualKeyStoreIDEntry {

	public static final String ALIAS_PREFIX = "key_";

	/**
	 * Yields null when the alias lacks the prefix or the KeyRef lookup returns null; for example,
	 * "key_42" loads the KeyRef with id 42.
	 */
	protected static DBKeyStoreIDEntry lookup(DBKeyStore keyStore, String alias) {
		if (alias.startsWith(ALIAS_PREFIX)) {
			// A non-numeric suffix such as "key_abc" is not a known alias and yields null.
			int id;
			try {
				id = Integer.parseInt(alias
						.substring(ALIAS_PREFIX.length()));
			} catch (NumberFormatException e) {
				return null;
			}
			KeyRef keyRef = (KeyRef) KeyRef.lookup(keyStore.getEntityManager(),
					KeyRef.class, id);
			if (keyRef != null) {
				return new DBKeyStoreIDEntry(keyStore, keyRef);
			}
		}
		return null;
	}

	private KeyRef dbKeyRef;

	public DBKeyStoreIDEntry(DBKeyStore store, KeyRef keyRef) {
		super(store);
		this.dbKeyRef = keyRef;
	}

	public boolean canExportKey() {
		return true;
	}

	@Override
	public String getAlias() {
		return ALIAS_PREFIX + String.valueOf(getDbKeyRef().getId());
	}

	@Override
	public IX509Certificate getCertificate() throws IOException,
			GeneralSecurityException {
		try {
			return DBKeyStoreTools.getX509Certificate(getDbKeyRef()
					.getCertificate());
		} catch (ConversionException e) {
			// Conversion failures are wrapped so callers only have to handle
			// GeneralSecurityException.
			throw new GeneralSecurityException(e);
		}
	}

	@Override
	protected Certificate getDBCertificate() {
		return getDbKeyRef().getCertificate();
	}

	public KeyRef getDbKeyRef() {
		return dbKeyRef;
	}

	public PrivateKey getPrivateKey(Secret password) throws IOException,
			GeneralSecurityException {
		// canExportKey returns true in this class, so this guard can only fire in a subclass that
		// overrides it.
		if (!canExportKey()) {
			throw new IllegalStateException("No key available.");
		}
		// The key is decoded with both the caller's password and the store's private key
		// protection.
		return DBKeyStoreTools.getPrivateKey(
				getStore().getEntityManager(), getDbKeyRef(),
				password, getStore().getPrivateKeyProtection());
	}

	public IPrivateKeyResolver getPrivateKeyResolver() {
		return null;
	}

}
