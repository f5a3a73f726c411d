/*
 * Holds a private key, its certificate chain and a password, all set before the import. On import
 * it asks the current virtual key store to create one ID entry from them. A missing key or an
 * empty chain stops the import with an exception rather than producing no entries.
 */
package de.obvara.security.virtualkeystore.importer.entity;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.core.VirtualKeyStore;
import de.obvara.security.virtualkeystore.importer.CommonCertificateImporter;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.IFactory;

import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports a given private key with its certificate chain (no file) as an ID entry of the virtual
 * key store, protected by the password.
 */
public class SimpleKeyImporter extends CommonCertificateImporter {

	public static final String ARG_CERTIFICATECHAIN = "certificateChain"; //$NON-NLS-1$

	public static final String ARG_PASSWORD = "password"; //$NON-NLS-1$

	public static final String ARG_PRIVATEKEY = "privateKey"; //$NON-NLS-1$

	private IX509PublicKeyCertificate[] certificateChain;

	/**
	 * Defaults to Secret.EMPTY, and the setter maps null to the same value, so the password passed
	 * to the store is never null.
	 */
	private Secret password = Secret.EMPTY;

	private PrivateKey privateKey;

	public SimpleKeyImporter(IFactory factory) {
		super(factory);
	}

	public IX509PublicKeyCertificate[] getCertificateChain() {
		return certificateChain;
	}

	public Secret getPassword() {
		return password;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	@Override
	protected List<IVirtualKeyStoreEntry> importCertificates() throws Exception {
		// The check runs at import time rather than in the setters, so the fields may be set in
		// any order. A null chain and a zero-length chain are rejected just like a missing key.
		if (getPrivateKey() == null || getCertificateChain() == null || getCertificateChain().length == 0) {
			throw new IllegalArgumentException("private key and certificate required"); //$NON-NLS-1$
		}
		List<IVirtualKeyStoreEntry> result = new ArrayList<IVirtualKeyStoreEntry>();
		// A successful import always returns exactly one entry. The store is looked up now, so the
		// entry goes to the store installed at this moment.
		result.add(VirtualKeyStore.get().createIDEntry(getPrivateKey(), getPassword(), getCertificateChain()));
		return result;
	}

	public void setCertificateChain(IX509PublicKeyCertificate[] certificateChain) {
		this.certificateChain = certificateChain;
	}

	public void setPassword(Secret password) {
		this.password = password == null ? Secret.EMPTY : password;
	}

	public void setPrivateKey(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}
}
