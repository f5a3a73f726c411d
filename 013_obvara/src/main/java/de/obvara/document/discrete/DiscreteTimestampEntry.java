/*
 * Adapts a timestamp parsed from a discrete document entry's CMS to the timestamp entry interface.
 * The token comes from the wrapped entry, and the signature container is the one it was parsed
 * from. The hash algorithm is derived from the token's message imprint, and getAdapter supplies a
 * discrete timestamp validator factory.
 */
package de.obvara.document.discrete;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.validation.ISignatureContainerEntryValidatorFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.tools.adapter.IAdapterSupport;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscreteTimestampEntry extends DiscreteSignatureContainerEntry
        implements ITimestampEntry, IAdapterSupport {
    private static final Logger Log = LoggerFactory
            .getLogger(DiscreteTimestampEntry.class);

    private ITimestampEntry delegateEntry;
    private ISignatureContainer delegateContainer;

    public DiscreteTimestampEntry(DiscreteDocumentEntry impl,
            ITimestampEntry delegateEntry, ISignatureContainer delegateContainer) {
        super(impl);
        this.delegateEntry = delegateEntry;
        this.delegateContainer = delegateContainer;
    }

    /**
     * Only the exact validator factory interface is answered, with a new factory per call; unlike
     * signature entries, no additional info set is offered, and every other class yields null.
     */
    public <T> T getAdapter(Class<T> clazz) {
        if (clazz == ISignatureContainerEntryValidatorFactory.class) {
            return (T) new DiscreteTimestampEntryValidatorFactory();
        }
        return null;
    }

    public ITimestampEntry getDelegateEntry() {
        return delegateEntry;
    }

    @Override
    public AlgorithmSpec<DigestAlgorithm> getHashAlgorithmSpec() {
        // Resolves the message imprint algorithm name through the canonical lookup. An unknown
        // name gives null, and an IOException while reading the timestamp info is logged as a
        // warning and also gives null, so callers must handle a null spec.
        try {
            String digestAlgorithmName = getTimestamp().getTimestampInfo()
                    .getMessageImprintAlgorithmName();
            DigestAlgorithm digestAlgorithm = DigestAlgorithm
                    .lookupAlgorithmCanonical(digestAlgorithmName);
            if (digestAlgorithm == null) {
                return null;
            }
            return new AlgorithmSpec<>(digestAlgorithm);
        } catch (IOException e) {
            Log.warn(e.getMessage(), e); //$NON-NLS-1$
            return null;
        }
    }

    @Override
    public ISignatureContainer getSignatureContainer() {
        return delegateContainer;
    }

    @Override
    public ITimestampToken getTimestamp() {
        return delegateEntry.getTimestamp();
    }

    public ITimestampEntry getTimestampEntry() {
        return delegateEntry;
    }

    public void setSignatureContainer(ISignatureContainer signatureContainer) {
        this.delegateContainer = signatureContainer;
    }

    public void setTimestampEntry(ITimestampEntry timestampEntry) {
        this.delegateEntry = timestampEntry;
    }

}
