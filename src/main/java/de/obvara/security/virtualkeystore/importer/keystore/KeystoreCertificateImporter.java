/*
 * Opens the key store file the locator points to, unlocks it with the password and walks its
 * certificates. For each certificate the selectors allow, it creates a certificate entry in the
 * current virtual key store. The locator must be set before the import; selectors are optional.
 * Private keys in the file are never turned into entries.
 */
package de.obvara.security.virtualkeystore.importer.keystore;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.core.VirtualKeyStore;
import de.obvara.security.virtualkeystore.importer.CommonCertificateImporter;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Imports the certificates of a key store file (all, or those equal to the selectors) as
 * certificate entries of the virtual key store; private keys are not imported.
 */
public class KeystoreCertificateImporter extends CommonCertificateImporter {

	private boolean copy;

	private ILocator locator;

	/**
	 * Defaults to empty, and the setter maps null to empty, so getChars can be called at import
	 * time without a null check.
	 */
	private Secret password = Secret.EMPTY;

	private List<IX509Certificate> selectors;

	public KeystoreCertificateImporter(IFactory factory) {
		super(factory);
	}

	public ILocator getLocator() {
		return locator;
	}

	public Secret getPassword() {
		return password;
	}

	public List<IX509Certificate> getSelectors() {
		return selectors;
	}

	@Override
	protected List<IVirtualKeyStoreEntry> importCertificates() throws Exception {
		// A new key store object is created and loaded on every import; the importer caches
		// nothing between imports.
		IKeyStore keyStore = KeyStoreFactory.get().create(getLocator());
		keyStore.load(getPassword().getChars());
		List<IVirtualKeyStoreEntry> result = new ArrayList<IVirtualKeyStoreEntry>();
		// The lookup with AllCertificateFilter.UNIQUE supplies the certificates that are checked
		// against the selectors.
		for (Iterator<IX509Certificate> it = keyStore.getCertificateProvider()
				.lookupCertificates(AllCertificateFilter.UNIQUE); it.hasNext();) {
			IX509Certificate certificate = it.next();
			// A null or empty selector list takes every certificate. Otherwise a certificate is
			// taken only if the list contains it, compared with equals. Example: selectors [A] on
			// a file holding A and B import only A.
			if (getSelectors() == null || getSelectors().isEmpty() || getSelectors().contains(certificate)) {
				result.add(VirtualKeyStore.get().createCertificateEntry(certificate));
			}
		}
		return result;
	}

	/**
	 * True if the entries are copies independent of the file (certificate entries always are).
	 */
	public boolean isCopy() {
		return copy;
	}

	public void setCopy(boolean copy) {
		this.copy = copy;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	public void setPassword(Secret password) {
		this.password = password == null ? Secret.EMPTY : password;
	}

	/**
	 * The list is kept as given, without copying, and is read only when the import runs.
	 */
	public void setSelectors(List<IX509Certificate> selectors) {
		this.selectors = selectors;
	}
}
