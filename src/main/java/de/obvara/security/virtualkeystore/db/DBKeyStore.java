/*
 * Key store that keeps entries as database rows through JPA: certificates, protected private keys
 * and key references linking a certificate to its key. Creating an entry writes the rows at once
 * and returns an entry object over them. Writes go through inTransaction, which uses the
 * configured transaction manager or, when none is set, runs in the caller's transaction; reads run
 * outside it. getEntry tells identity from certificate aliases by prefix and reads a certificate
 * alias as prefix plus certificate id.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.security.Key;
import de.obvara.model.common.security.KeyRef;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreIDEntry;
import de.obvara.tools.crypto.Secret;

import jakarta.persistence.EntityManager;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * A virtual key store kept in the database: certificates (t_certificate), protected private keys
 * (t_key) and the references from certificates to their keys (t_keyref). Entries are created in
 * the database at once; writes run in a transaction of the given transaction manager (or of the
 * caller when none is set).
 */
public class DBKeyStore implements IVirtualKeyStore {

	private final EntityManager entityManager;

	private final IPrivateKeyProtection privateKeyProtection;

	/**
	 * Null until setTransactionManager is called with a manager.
	 */
	private TransactionTemplate transactionTemplate;

	public DBKeyStore(EntityManager entityManager, IPrivateKeyProtection privateKeyProtection) {
		this.entityManager = entityManager;
		this.privateKeyProtection = privateKeyProtection;
	}

	/**
	 * Entries of this store are stored when created; others are copied (certificates only).
	 */
	@Override
	public void addEntry(IVirtualKeyStoreEntry entry) {
		// An entry of this store already has its rows, so adding it again writes nothing.
		if (entry instanceof DBKeyStoreEntry && ((DBKeyStoreEntry) entry).getStore() == this) {
			return;
		}
		try {
			// Any other entry is copied as a certificate only: its private key and trust flag are
			// not carried over.
			createCertificateEntry(entry.getCertificate());
		} catch (Exception e) {
			throw new IllegalArgumentException("can't add " + entry, e);
		}
	}

	@Override
	public IVirtualKeyStoreEntry createCertificateEntry(IX509Certificate certificate) {
		return inTransaction(() -> {
			try {
				Certificate dbCertificate = DBKeyStoreTools.createDBCertificate(certificate);
				entityManager.persist(dbCertificate);
				// Forces the insert now, so database errors surface inside this call.
				entityManager.flush();
				return new DBKeyStoreCertificateEntry(this, dbCertificate);
			} catch (GeneralSecurityException e) {
				throw new IllegalArgumentException(e);
			}
		});
	}

	@Override
	public IVirtualKeyStoreIDEntry createIDEntry(PrivateKey privateKey, Secret password,
			IX509PublicKeyCertificate[] chain) {
		if (chain == null || chain.length == 0) {
			throw new IllegalArgumentException("certificate chain required");
		}
		return inTransaction(() -> {
			try {
				// The key row is written before the certificate and flushed, so the key has its id
				// when the reference URI is built; removeEntry reads that id back from the URI.
				Key key = DBKeyStoreTools.createDBKey(privateKey, password, privateKeyProtection);
				entityManager.persist(key);
				Certificate certificate = DBKeyStoreTools.createDBCertificate(chain[0]);
				entityManager.persist(certificate);
				entityManager.flush();
				KeyRef keyRef = DBKeyStoreTools.createDBKeyRef(
						DBKeyStoreTools.createDBKeyRefUri(key), certificate);
				entityManager.persist(keyRef);
				entityManager.flush();
				return new DBKeyStoreIDEntry(this, keyRef);
			} catch (GeneralSecurityException e) {
				throw new IllegalArgumentException(e);
			}
		});
	}

	@Override
	public List<IVirtualKeyStoreEntry> getEntries() {
		List<IVirtualKeyStoreEntry> result = new ArrayList<>();
		List<KeyRef> keyRefs = entityManager
				.createQuery("select k from KeyRef k order by k.id", KeyRef.class).getResultList();
		// Ids of certificates that belong to a key reference; those are listed once as identity
		// entries, not again as certificate entries. Example: certificate 3 with a reference and
		// certificate 5 without give an identity entry for 3, then a certificate entry for 5.
		List<Integer> keyCertificates = new ArrayList<>();
		for (KeyRef keyRef : keyRefs) {
			result.add(new DBKeyStoreIDEntry(this, keyRef));
			keyCertificates.add(keyRef.getCertificate().getId());
		}
		for (Certificate certificate : entityManager
				.createQuery("select c from Certificate c order by c.id", Certificate.class)
				.getResultList()) {
			if (!keyCertificates.contains(certificate.getId())) {
				result.add(new DBKeyStoreCertificateEntry(this, certificate));
			}
		}
		return result;
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}

	@Override
	public IVirtualKeyStoreEntry getEntry(String alias) {
		if (alias.startsWith(DBKeyStoreIDEntry.ALIAS_PREFIX)) {
			return DBKeyStoreIDEntry.lookup(this, alias);
		}
		if (alias.startsWith(DBKeyStoreCertificateEntry.ALIAS_PREFIX)) {
			Certificate certificate;
			try {
				// The text after the prefix is read as the certificate id, so the prefix followed
				// by 12 finds certificate 12.
				certificate = entityManager.find(Certificate.class, Integer.valueOf(
						alias.substring(DBKeyStoreCertificateEntry.ALIAS_PREFIX.length())));
			} catch (NumberFormatException e) {
				// a non-numeric suffix such as "cert_abc" is not a known alias
				return null;
			}
			return certificate == null ? null : new DBKeyStoreCertificateEntry(this, certificate);
		}
		// Aliases with neither prefix are not entries of this store.
		return null;
	}

	public IPrivateKeyProtection getPrivateKeyProtection() {
		return privateKeyProtection;
	}

	/**
	 * The tables are created by the application's schema migration; nothing to open here.
	 */
	@Override
	public void initialize() {
	}

	private <T> T inTransaction(Supplier<T> work) {
		if (transactionTemplate == null) {
			return work.get();
		}
		// TransactionTemplate uses its default propagation, which joins a running transaction or
		// starts a new one.
		return transactionTemplate.execute(status -> work.get());
	}

	@Override
	public void removeEntry(String alias) {
		IVirtualKeyStoreEntry entry = getEntry(alias);
		if (entry == null) {
			return;
		}
		inTransaction(() -> {
			if (entry instanceof DBKeyStoreIDEntry) {
				// Merged first so that an entity loaded in another persistence context can be
				// removed.
				KeyRef keyRef = entityManager.merge(((DBKeyStoreIDEntry) entry).getDbKeyRef());
				// Only the reference and its key are removed; the certificate row stays, so
				// getEntries lists it afterwards as a plain certificate entry.
				entityManager.remove(keyRef);
				// the protected key the reference points to goes with it
				String uri = keyRef.getUri();
				// The key id is parsed from the reference URI after URI_PREFIX; a URI without that
				// prefix leaves no key to remove.
				Key key = uri == null || !uri.startsWith(DBKeyStoreTools.URI_PREFIX) ? null
						: entityManager.find(Key.class,
								Integer.valueOf(uri.substring(DBKeyStoreTools.URI_PREFIX.length())));
				if (key != null) {
					entityManager.remove(key);
				}
			} else {
				Certificate certificate = entityManager.merge(
						((DBKeyStoreCertificateEntry) entry).getDBCertificate());
				entityManager.remove(certificate);
			}
			return null;
		});
	}

	/**
	 * Run writes in transactions of <code>transactionManager</code>.
	 */
	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		this.transactionTemplate = transactionManager == null ? null
				: new TransactionTemplate(transactionManager);
	}

	@Override
	public int size() {
		// Counts by loading every entry, so it costs two queries.
		return getEntries().size();
	}

	@Override
	public String toString() {
		return "database key store";
	}
}
