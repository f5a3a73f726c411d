/*
 * Imports certificates into the shared VirtualKeyStore. The owning factory fills in the list with
 * setCertificatesToImport, and importCertificates then turns each certificate into a new
 * certificate entry, in list order. Each entry is marked not trusted after it is added to the
 * store. The list must be set before importCertificates runs.
 */
package de.obvara.stage.security.device.smartcard.certs;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.core.VirtualKeyStore;
import de.obvara.security.virtualkeystore.importer.CommonCertificateImporter;
import de.obvara.stage.security.device.smartcard.certs.ui.ISmartcardCertificateProcessor;
import de.obvara.tools.factory.IFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SmartcardCertificateImporter extends CommonCertificateImporter implements ISmartcardCertificateProcessor {

	private List<IX509Certificate> certificatesToImport;

	public SmartcardCertificateImporter(IFactory factory) {
		super(factory);
	}

	public List<IX509Certificate> getCertificatesToImport() {
		return certificatesToImport;
	}

	@Override
	protected List<IVirtualKeyStoreEntry> importCertificates() throws Exception {
		List<IVirtualKeyStoreEntry> result = new ArrayList<IVirtualKeyStoreEntry>();
		Iterator<IX509Certificate> i = getCertificatesToImport().iterator();
		while (i.hasNext()) {
			IX509Certificate t = i.next();
			IVirtualKeyStoreEntry importEntry = importEntry(t);
			result.add(importEntry);
		}
		return result;
	}

	/**
	 * Creates and adds the entry before setTrusted(false) is called, so the flag is changed on an
	 * entry that is already in the store.
	 */
	protected IVirtualKeyStoreEntry importEntry(IX509Certificate t) throws IOException, GeneralSecurityException {
		IVirtualKeyStore store = VirtualKeyStore.get();
		IVirtualKeyStoreEntry entry = store.createCertificateEntry(t);
		store.addEntry(entry);
		entry.setTrusted(false);
		return entry;
	}

	public void setCertificatesToImport(List<IX509Certificate> certificatesToImport) {
		this.certificatesToImport = certificatesToImport;
	}

}
