package de.obvara.security.virtualkeystore.importer.keystore;

import de.obvara.security.virtualkeystore.importer.FileBasedCertificateImporter;
import de.obvara.tools.factory.IFactory;

/**
 * Base of the importers reading key store files.
 */
public abstract class CommonKeystoreImporter extends FileBasedCertificateImporter {

	private boolean copy;

	public CommonKeystoreImporter(IFactory factory) {
		super(factory);
	}

	/**
	 * True if the entries are copies independent of the file (the virtual key store keeps the
	 * keys it imports).
	 */
	public boolean isCopy() {
		return copy;
	}

	public void setCopy(boolean copy) {
		this.copy = copy;
	}
}
