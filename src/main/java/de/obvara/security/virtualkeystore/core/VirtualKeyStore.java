/*
 * In-memory key store kept in an instance list, plus the process-wide active store that get
 * creates lazily and set replaces. Entries receive their alias and parent when added. An identity
 * entry keeps the private key and only a SHA-256 hash of its password, and hands the key out only
 * when a given password hashes to the same bytes. All list access is synchronized on the store
 * instance.
 */
package de.obvara.security.virtualkeystore.core;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.crypto.Secret;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The application's virtual key store ({@link #get()}, replaceable with {@link #set}, for
 * example by a database key store) and its plain in-memory implementation: identity entries keep
 * their key in memory and hand it out only for the password it was stored with.
 */
public class VirtualKeyStore implements IVirtualKeyStore {

	/**
	 * An in-memory certificate entry.
	 */
	protected static class CertificateEntry implements IVirtualKeyStoreEntry {

		private String alias;

		private final IX509Certificate certificate;

		private IVirtualKeyStore parent;

		private boolean trusted;

		protected CertificateEntry(IX509Certificate certificate) {
			this.certificate = certificate;
		}

		@Override
		public String getAlias() {
			return alias;
		}

		@Override
		public IX509Certificate getCertificate() {
			return certificate;
		}

		@Override
		public IVirtualKeyStore getParent() {
			return parent;
		}

		@Override
		public boolean isTrusted() {
			return trusted;
		}

		@Override
		public void setAlias(String alias) {
			this.alias = alias;
		}

		@Override
		public void setParent(IVirtualKeyStore parent) {
			this.parent = parent;
		}

		@Override
		public void setTrusted(boolean trusted) {
			this.trusted = trusted;
		}
	}

	/**
	 * An in-memory identity entry.
	 */
	protected static class IDEntry extends CertificateEntry implements IVirtualKeyStoreIDEntry {

		/**
		 * SHA-256 of the password's UTF-8 text; the password itself is not kept.
		 */
		private final byte[] passwordHash;

		private final PrivateKey privateKey;

		protected IDEntry(PrivateKey privateKey, Secret password,
				IX509PublicKeyCertificate[] chain) {
			// The first chain element becomes the entry's certificate; the rest of the chain is
			// not kept.
			super(chain[0]);
			this.privateKey = privateKey;
			this.passwordHash = hash(password);
		}

		@Override
		public boolean canExportKey() {
			return true;
		}

		@Override
		public PrivateKey getPrivateKey(Secret password) throws UnrecoverableKeyException {
			// Compares the stored hash with the hash of the given password; a mismatch throws
			// instead of returning null.
			if (!MessageDigest.isEqual(passwordHash, hash(password))) {
				throw new UnrecoverableKeyException("wrong password for key " + getAlias());
			}
			return privateKey;
		}

		@Override
		public IPrivateKeyResolver getPrivateKeyResolver() {
			// Null because the key is held by the entry itself.
			return null;
		}
	}

	private static IVirtualKeyStore ACTIVE;

	public static synchronized IVirtualKeyStore get() {
		if (ACTIVE == null) {
			ACTIVE = new VirtualKeyStore();
		}
		return ACTIVE;
	}

	static byte[] hash(Secret password) {
		try {
			// A null password is hashed as empty text.
			String value = password == null ? "" : password.getString();
			return MessageDigest.getInstance("SHA-256").digest(
					value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void set(IVirtualKeyStore store) {
		// Passing null makes the next get create a fresh in-memory store.
		ACTIVE = store;
	}

	private final List<IVirtualKeyStoreEntry> entries = new ArrayList<>();

	public VirtualKeyStore() {
		super();
	}

	@Override
	public synchronized void addEntry(IVirtualKeyStoreEntry entry) {
		// Aliases are made unique before storing: a missing alias becomes a random UUID, and any
		// entry already under that alias is removed, so adding two entries with alias a leaves
		// one, the later.
		if (entry.getAlias() == null) {
			entry.setAlias(UUID.randomUUID().toString());
		}
		removeEntry(entry.getAlias());
		entry.setParent(this);
		entries.add(entry);
	}

	@Override
	public IVirtualKeyStoreEntry createCertificateEntry(IX509Certificate certificate) {
		return new CertificateEntry(certificate);
	}

	@Override
	public IVirtualKeyStoreIDEntry createIDEntry(PrivateKey privateKey, Secret password,
			IX509PublicKeyCertificate[] chain) {
		// Checked here because IDEntry reads chain[0].
		if (chain == null || chain.length == 0) {
			throw new IllegalArgumentException("certificate chain required");
		}
		return new IDEntry(privateKey, password, chain);
	}

	@Override
	public synchronized List<IVirtualKeyStoreEntry> getEntries() {
		// Returns a copy, so callers can iterate while other threads add or remove.
		return new ArrayList<>(entries);
	}

	@Override
	public synchronized IVirtualKeyStoreEntry getEntry(String alias) {
		for (IVirtualKeyStoreEntry entry : entries) {
			if (alias.equals(entry.getAlias())) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Nothing to open for the in-memory store.
	 */
	@Override
	public void initialize() {
	}

	@Override
	public synchronized void removeEntry(String alias) {
		// Matches aliases the same way as getEntry; an unknown alias removes nothing.
		entries.removeIf(entry -> alias.equals(entry.getAlias()));
	}

	@Override
	public synchronized int size() {
		return entries.size();
	}
}
