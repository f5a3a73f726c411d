/*
 * Builds a signature container view of a discrete document by turning each document entry into a
 * signature or timestamp entry that wraps an entry parsed from that entry's CMS bytes.
 * createSignatureContainer walks the document's entries and, by each entry's type, calls
 * createSignatureEntry or createTimestampEntry. It then caches the finished container on the
 * document as an attribute, so later calls return the same instance. Signature bytes are first
 * tried as a general CMS container and then as signed data holding a 20 byte SHA-1 digest;
 * timestamps get only the first attempt. Entries that yield neither kind are left out of the
 * container.
 */
package de.obvara.document.discrete;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.EncapsulatedContentInfo;
import de.obvara.asn1.cms.SignedData;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.method.pdf.signature.Pkcs7Sha1SignatureContainer;
import de.obvara.security.processor.validation.ISignatureContainerFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The factory implementation used to create document representations of discrete signatures and timestamps depending on
 * the container type.
 */
public class DiscreteSignatureContainerFactory
        implements ISignatureContainerFactory {

    /**
     * Private identity key for the cached container attribute; since it is a fresh Object, no
     * other code can build an equal key to read or overwrite the attribute.
     */
    private static final Object ATTR_SIGNATURE_CONTAINER = new Object();

    private static final Logger Log = LoggerFactory
            .getLogger(DiscreteSignatureContainerFactory.class);

    /**
     * Create a PKCS#7 SHA-1 signature container from the CMS object at cmsLocator. The CMS must be signed data whose
     * encapsulated content is a 20 byte SHA-1 digest.
     *
     * @param cmsLocator the CMS signature object locator
     *
     * @return The signature container or null if the data is empty or not of this kind.
     *
     * @throws IOException if the data can not be read or parsed
     */
    public ISignatureContainer createPkcs7Sha1SignatureContainer(
            ILocator cmsLocator) throws IOException {
        byte[] pkcs7Bytes = LocatorTools.getBytes(cmsLocator);
        // Empty bytes mean "no signature" and give null rather than a parse error.
        if (pkcs7Bytes.length == 0) {
            return null;
        }
        CMS cms = null;
        try {
            // The ASN.1 layer reports parse failures as IllegalArgumentException; they are
            // rethrown as the IOException the method declares, without the original as cause.
            cms = ASN1BasedTools.create(CMS.FACTORY, pkcs7Bytes);
        } catch (IllegalArgumentException e) {
            throw new IOException("Cannot parse CMS");
        }
        if (cms.isSignedData()) {
            SignedData signedData = cms.getSignedData();
            EncapsulatedContentInfo encapContentInfo = signedData.getEncapContentInfo();
            // Only the content length is checked: 20 bytes is the size of a SHA-1 digest, so
            // signed data with exactly 20 content bytes is accepted, while 32 content bytes, for
            // example, fall through to null.
            if (encapContentInfo.getContentBytes() != null
                    && encapContentInfo.getContentBytes().length == 20) {
                // we can assume we have a PKCS SHA-1
                return new Pkcs7Sha1SignatureContainer(cms);
            }
        }
        return null;
    }

    @Override
    public ISignatureContainer createSignatureContainer(IDocument doc, IArgs args)
            throws IOException {
        // A container cached by an earlier call is returned as is, so repeated calls share one
        // container and its entries. The cast below needs doc to be a DiscreteDocument; any other
        // type fails with ClassCastException.
        DiscreteSignatureContainer container = (DiscreteSignatureContainer) doc
                .getAttribute(ATTR_SIGNATURE_CONTAINER);
        if (container != null) {
            return container;
        }
        DiscreteDocument discreteDocument = (DiscreteDocument) doc;
        container = new DiscreteSignatureContainer(discreteDocument);

        for (DiscreteDocumentEntry documentEntry : discreteDocument
                .getEntries()) {
            // Entries that cannot be parsed, or whose first parsed entry has the wrong kind, come
            // back null and are skipped, so the container may hold fewer entries than the
            // document.
            DiscreteSignatureContainerEntry signatureContainerEntry = createSignatureContainerEntry(
                    documentEntry);
            if (signatureContainerEntry != null) {
                container.addEntry(signatureContainerEntry);
            }
        }
        // Caching happens only after every entry is built; if creating an entry throws, nothing is
        // cached and the next call starts over.
        doc.setAttribute(ATTR_SIGNATURE_CONTAINER, container);
        return container;
    }

    /**
     * Dispatches on the document entry's type and copies the crucial and visual change flags onto
     * any entry created. Types other than signature and timestamp raise
     * IncompatibleClassChangeError.
     */
    protected DiscreteSignatureContainerEntry createSignatureContainerEntry(
            DiscreteDocumentEntry documentEntry) throws IOException {
        DiscreteSignatureContainerEntry entry;
        switch (documentEntry.getType()) {
            // CHECKSTYLE:OFF
            case signature:
                entry = createSignatureEntry(documentEntry);
                break;
            case timestamp:
                entry = createTimestampEntry(documentEntry);
                break;
            default:
                throw new IncompatibleClassChangeError();
            // CHECKSTYLE:ON
        }
        if (entry != null) {
            entry.setContainsCrucialChanges(documentEntry.containsCrucialChanges());
            entry.setContainsVisualChanges(documentEntry.containsVisualChanges());
        }
        return entry;
    }

    protected DiscreteSignatureEntry createSignatureEntry(
            DiscreteDocumentEntry documentEntry) throws IOException {
        // Any exception from either parse attempt, including the IOException from the SHA-1 path,
        // is logged as a warning and treated as "no container", so one bad signature is dropped
        // instead of stopping the whole container.
        ISignatureContainer signatureContainer = null;
        try {
            signatureContainer = CMSSignatureContainer
                    .getSignatureContainer(null, documentEntry.getSignature());
            if (signatureContainer == null) {
                signatureContainer = createPkcs7Sha1SignatureContainer(
                        documentEntry.getSignature());
            }
        } catch (Exception e) {
            Log.warn(e.getMessage(), e); //$NON-NLS-1$
        }
        if (signatureContainer == null) {
            return null;
        }
        // Only the first entry of the parsed container is used; any further entries are ignored.
        Iterator<? extends ISignatureContainerEntry> iEntries = signatureContainer
                .getEntries().iterator();
        if (!iEntries.hasNext()) {
            return null;
        }
        ISignatureContainerEntry signatureContainerEntry = iEntries.next();
        if (signatureContainerEntry instanceof ISignatureEntry) {
            ISignatureEntry signatureEntry = (ISignatureEntry) signatureContainerEntry;
            DiscreteSignatureEntry entry = new DiscreteSignatureEntry(documentEntry,
                    signatureEntry, signatureContainer);
            return entry;
        }
        return null;
    }

    protected DiscreteTimestampEntry createTimestampEntry(
            DiscreteDocumentEntry documentEntry) throws IOException {
        // No SHA-1 fallback and no catch here, so an exception from parsing a timestamp propagates
        // out of createSignatureContainer.
        ISignatureContainer signatureContainer = CMSSignatureContainer
                .getSignatureContainer(null, documentEntry.getSignature());
        if (signatureContainer == null) {
            return null;
        }
        Iterator<? extends ISignatureContainerEntry> iEntries = signatureContainer
                .getEntries().iterator();
        if (!iEntries.hasNext()) {
            return null;
        }
        ISignatureContainerEntry signatureContainerEntry = iEntries.next();
        // A first entry that is not a timestamp entry gives null, and the caller skips it.
        if (signatureContainerEntry instanceof ITimestampEntry) {
            ITimestampEntry timestampEntry = (ITimestampEntry) signatureContainerEntry;
            DiscreteTimestampEntry entry = new DiscreteTimestampEntry(documentEntry,
                    timestampEntry, signatureContainer);
            return entry;
        }
        return null;
    }
}
