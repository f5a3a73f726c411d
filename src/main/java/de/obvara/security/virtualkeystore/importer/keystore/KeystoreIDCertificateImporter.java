/*
 * Reads a PKCS#12 or JKS file and turns each private key with its certificate chain into an ID
 * entry of the virtual key store. The ID password must be set before the import, because it opens
 * both the file and every key in it. Each created entry is protected by the new ID password, or by
 * the ID password when the new one is empty. A file of neither type gives an empty list rather
 * than an error.
 */
package de.obvara.security.virtualkeystore.importer.keystore;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.keystore.CommonKeyStore;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.core.VirtualKeyStore;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Imports the key entries of a JKS or PKCS#12 file as ID entries of the virtual key store. The
 * file is opened with the ID password; the entries are protected by the new ID password (the ID
 * password when no new one is given).
 */
public class KeystoreIDCertificateImporter extends CommonKeystoreImporter {

	/**
	 * Never null: the setter maps null to Secret.EMPTY.
	 */
	private Secret idPassword = Secret.EMPTY;

	/**
	 * Empty means the entries keep the ID password; never null.
	 */
	private Secret idPasswordNew = Secret.EMPTY;

	public KeystoreIDCertificateImporter(IFactory factory) {
		super(factory);
	}

	public Secret getIdPassword() {
		return idPassword;
	}

	public Secret getIdPasswordNew() {
		return idPasswordNew;
	}

	@Override
	protected List<IVirtualKeyStoreEntry> importCertificates(ILocator locator)
			throws IOException, GeneralSecurityException {
		String type;
		// PKCS#12 is tested before JKS, so a file that matches both is loaded as PKCS#12.
		if (CommonKeyStore.isPKCS12(locator)) {
			type = "PKCS12"; //$NON-NLS-1$
		} else if (CommonKeyStore.isJKS(locator)) {
			type = "JKS"; //$NON-NLS-1$
		} else {
			return Collections.emptyList();
		}
		KeyStore keyStore = KeyStore.getInstance(type);
		InputStream is = null;
		try {
			is = locator.getInputStream();
			// A wrong password makes load throw, and the finally block still closes the stream.
			keyStore.load(is, getIdPassword().getChars());
		} finally {
			StreamTools.close(is);
		}
		// Chosen once for all entries: with no new password set, the entries are protected by the
		// ID password.
		Secret entryPassword = getIdPasswordNew().isEmpty() ? getIdPassword() : getIdPasswordNew();
		List<IVirtualKeyStoreEntry> result = new ArrayList<IVirtualKeyStoreEntry>();
		for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
			String alias = aliases.nextElement();
			// Trusted certificate entries have no key and are skipped.
			if (!keyStore.isKeyEntry(alias)) {
				continue;
			}
			Key key = keyStore.getKey(alias, getIdPassword().getChars());
			Certificate[] chain = keyStore.getCertificateChain(alias);
			// Secret keys and keys without a chain do not form an ID and are skipped.
			if (!(key instanceof PrivateKey) || chain == null) {
				continue;
			}
			IX509PublicKeyCertificate[] certificates = new IX509PublicKeyCertificate[chain.length];
			for (int i = 0; i < chain.length; i++) {
				// The chain order is kept, so index 0 is the key's own certificate.
				certificates[i] = CertificateTools.wrapJavaCert((X509Certificate) chain[i]);
			}
			result.add(VirtualKeyStore.get().createIDEntry((PrivateKey) key, entryPassword, certificates));
		}
		return result;
	}

	public void setIdPassword(Secret idPassword) {
		this.idPassword = idPassword == null ? Secret.EMPTY : idPassword;
	}

	public void setIdPasswordNew(Secret idPasswordNew) {
		this.idPasswordNew = idPasswordNew == null ? Secret.EMPTY : idPasswordNew;
	}
}
