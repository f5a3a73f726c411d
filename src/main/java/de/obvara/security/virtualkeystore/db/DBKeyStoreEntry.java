package de.obvara.security.virtualkeystore.db;

import de.obvara.model.common.security.Certificate;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;

/**
 * Base of the entries of the database key store: a certificate row, trusted or not.
 */
public abstract class DBKeyStoreEntry implements IVirtualKeyStoreEntry {

	private final DBKeyStore store;

	private boolean trusted;

	protected DBKeyStoreEntry(DBKeyStore store) {
		this.store = store;
	}

	/**
	 * The certificate row of the entry.
	 */
	protected abstract Certificate getDBCertificate();

	@Override
	public IVirtualKeyStore getParent() {
		return store;
	}

	public DBKeyStore getStore() {
		return store;
	}

	@Override
	public boolean isTrusted() {
		return trusted;
	}

	/**
	 * The alias of a database entry is derived from its row id and cannot be set.
	 */
	@Override
	public void setAlias(String alias) {
		if (alias != null && !alias.equals(getAlias())) {
			throw new IllegalArgumentException("database entries keep their alias " + getAlias());
		}
	}

	/**
	 * Database entries belong to their store.
	 */
	@Override
	public void setParent(IVirtualKeyStore parent) {
		if (parent != null && parent != store) {
			throw new IllegalArgumentException("entry belongs to " + store);
		}
	}

	@Override
	public void setTrusted(boolean trusted) {
		this.trusted = trusted;
	}

	@Override
	public String toString() {
		return "entry " + getAlias();
	}
}
