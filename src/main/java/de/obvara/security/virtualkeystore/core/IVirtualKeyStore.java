package de.obvara.security.virtualkeystore.core;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.crypto.Secret;

import java.security.PrivateKey;
import java.util.List;

/**
 * A store of certificates and identities (certificates with private keys) under aliases.
 */
public interface IVirtualKeyStore {

	/**
	 * Add <code>entry</code>; an entry without alias gets a new one.
	 */
	void addEntry(IVirtualKeyStoreEntry entry);

	/**
	 * A new (not yet added) entry of the store's kind for <code>certificate</code>.
	 */
	IVirtualKeyStoreEntry createCertificateEntry(IX509Certificate certificate);

	/**
	 * A new (not yet added) identity entry: the private key, protected by
	 * <code>password</code>, with its certificate chain (end entity first).
	 */
	IVirtualKeyStoreIDEntry createIDEntry(PrivateKey privateKey, Secret password,
			IX509PublicKeyCertificate[] chain);

	List<IVirtualKeyStoreEntry> getEntries();

	IVirtualKeyStoreEntry getEntry(String alias);

	/**
	 * Prepare the store for use (open its storage).
	 */
	void initialize();

	void removeEntry(String alias);

	int size();
}
