/*
 * Imports one ID entry into the virtual keystore from two PEM sources, a certificate and a private
 * key, each reached through its own locator. The locators and the password are filled through the
 * setters before the import runs. The same password both unlocks the PEM key and protects the new
 * entry.
 */
package de.obvara.security.virtualkeystore.importer.pem;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.openssl.PEMTools;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.core.VirtualKeyStore;
import de.obvara.security.virtualkeystore.importer.CommonCertificateImporter;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;

public class PEMKeyImporter extends CommonCertificateImporter {

	public final static String ARG_PRIVATEKEY_LOCATOR = "privateKeyLocator";

	public final static String ARG_CERTIFICATE_LOCATOR = "certificateLocator";

	public final static String ARG_PASSWORD = "password";

	private ILocator privateKeyLocator;

	private ILocator certificateLocator;

	private Secret password;

	public PEMKeyImporter(IFactory factory) {
		super(factory);
	}

	public ILocator getCertificateLocator() {
		return certificateLocator;
	}

	public Secret getPassword() {
		return password;
	}

	public ILocator getPrivateKeyLocator() {
		return privateKeyLocator;
	}

	@Override
	protected List<IVirtualKeyStoreEntry> importCertificates() throws Exception {
		// read certificate
		IX509PublicKeyCertificate certificate = PEMTools.readPEMCertificate(getCertificateLocator());
		// read private key
		KeyPair keyPair = PEMTools.readPEMKeyPair(getPrivateKeyLocator(), new IPasswordProvider() {
			// The provider asks the importer for its password each time it is called, so it gets
			// the value held at that moment rather than one captured earlier.
			@Override
			public Secret getPassword() {
				return PEMKeyImporter.this.getPassword();
			}
		});
		// Only the private half of the key pair is kept; the entry's certificate chain is the
		// single certificate read above.
		PrivateKey privateKey = keyPair.getPrivate();
		// import entry
		IVirtualKeyStoreEntry entry = VirtualKeyStore.get().createIDEntry(privateKey, getPassword(),
				new IX509PublicKeyCertificate[] { certificate });
		// The result list always holds exactly this one entry.
		List<IVirtualKeyStoreEntry> result = new ArrayList<IVirtualKeyStoreEntry>();
		result.add(entry);
		return result;
	}

	public void setCertificateLocator(ILocator certificateLocator) {
		this.certificateLocator = certificateLocator;
	}

	public void setPassword(Secret password) {
		this.password = password;
	}

	public void setPrivateKeyLocator(ILocator privateKeyLocator) {
		this.privateKeyLocator = privateKeyLocator;
	}

}
