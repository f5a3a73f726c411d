/*
 * Holds a list of already parsed certificates. When the import runs, it turns each one into a
 * certificate entry of the current virtual key store, in list order, and returns those entries.
 */
package de.obvara.security.virtualkeystore.importer.entity;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.core.VirtualKeyStore;
import de.obvara.security.virtualkeystore.importer.CommonCertificateImporter;
import de.obvara.tools.factory.IFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Imports given certificates (no file) as certificate entries of the virtual key store.
 */
public class SimpleCertificateImporter extends CommonCertificateImporter {

	public static final String ARG_CERTIFICATE = "certificate"; //$NON-NLS-1$

	/**
	 * Starts empty, so an importer that is never given certificates imports nothing. The getter
	 * and setter share this list as is, without copying it.
	 */
	private List<IX509Certificate> certificates = new ArrayList<IX509Certificate>();

	public SimpleCertificateImporter(IFactory factory) {
		super(factory);
	}

	public List<IX509Certificate> getCertificates() {
		return certificates;
	}

	@Override
	protected List<IVirtualKeyStoreEntry> importCertificates() throws Exception {
		List<IVirtualKeyStoreEntry> result = new ArrayList<IVirtualKeyStoreEntry>();
		for (IX509Certificate certificate : getCertificates()) {
			// The store is fetched at import time, not at construction, so the entries go to
			// whichever virtual key store is installed when the import runs.
			result.add(VirtualKeyStore.get().createCertificateEntry(certificate));
		}
		return result;
	}

	public void setCertificates(List<IX509Certificate> certificates) {
		this.certificates = certificates;
	}
}
