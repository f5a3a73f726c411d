/*
 * Imports single certificate files: for a locator recognised as CER or ATZ it parses one X.509
 * certificate from the locator's stream and wraps it as a virtual key store certificate entry;
 * other locators contribute nothing.
 */
package de.obvara.security.virtualkeystore.importer.attr;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.core.VirtualKeyStore;
import de.obvara.security.virtualkeystore.importer.FileBasedCertificateImporter;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AttributeCertificateImporter extends FileBasedCertificateImporter {

    public AttributeCertificateImporter(IFactory factory) {
        super(factory);
    }

    @Override
    protected List<IVirtualKeyStoreEntry> importCertificates(ILocator locator)
            throws IOException, GeneralSecurityException {
        // An empty list lets a multi-locator run pass over unsupported files without failing.
        if (!KeyStoreFacade.isCER(locator) && !KeyStoreFacade.isATZ(locator)) {
            return Collections.emptyList();
        }
        InputStream is = null;
        IX509Certificate certificate;
        // The stream is closed in the finally block so it is released even when parsing throws.
        try {
            is = locator.getInputStream();
            certificate = X509CertificateFactory.get().createCertificate(is);
        } finally {
            StreamTools.close(is);
        }
        // The entry is built only after the stream is closed; the returned list always holds
        // exactly this one entry.
        IVirtualKeyStoreEntry entry = VirtualKeyStore.get().createCertificateEntry(certificate);
        List<IVirtualKeyStoreEntry> result = new ArrayList<IVirtualKeyStoreEntry>();
        result.add(entry);
        return result;
    }
}
