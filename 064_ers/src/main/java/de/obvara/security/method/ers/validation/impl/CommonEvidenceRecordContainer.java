package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.method.ers.IEvidenceRecord;
import de.obvara.security.method.ers.validation.IEvidenceRecordEntry;
import de.obvara.security.signature.AbstractSignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presents a single evidence record as a detached signature container with exactly one entry,
 * which the subclass supplies through createEntry. The encoded record is turned into an in-memory
 * locator on first demand unless one was set explicitly.
 */
public abstract class CommonEvidenceRecordContainer extends AbstractSignatureContainer {

    private static final Logger Log = LoggerFactory.getLogger(CommonEvidenceRecordContainer.class);

    private ILocator locator;

    private IEvidenceRecordEntry entry;

    protected CommonEvidenceRecordContainer(IEvidenceRecord evidenceRecord) {
        super(evidenceRecord);
        // createEntry runs inside the constructor, before any subclass field initializers, so
        // implementations should rely only on the passed record.
        this.entry = createEntry(evidenceRecord);
    }

    protected abstract IEvidenceRecordEntry createEntry(IEvidenceRecord evidenceRecord);

    @Override
    public List<? extends ISignatureContainerEntry> getEntries() {
        // Always a one-element list wrapping the entry; callers cannot add or remove elements.
        return Collections.unmodifiableList(ListTools.with((IEvidenceRecordEntry)getEntry()));
    }

    public IEvidenceRecordEntry getEntry() {
        return entry;
    }

    @Override
    public IEvidenceRecord getImpl() {
        return (IEvidenceRecord) super.getImpl();
    }

    @Override
    public ILocator getLocator() {
        // On an encoding failure the warning is logged and null is returned; the field stays null,
        // so the next call tries again.
        if (locator == null) {
            try {
                locator = new ByteArrayLocator(getImpl().getEncoded(), "embedded", "ers"); //$NON-NLS-1$ //$NON-NLS-2$
            } catch (IOException e) {
                Log.warn(e.getMessage(), e);
            }
        }
        return locator;
    }

    @Override
    public boolean isDetached() {
        return true;
    }

    /**
     * A locator set here takes precedence, since getLocator only encodes the record while the
     * field is null.
     */
    public void setLocator(ILocator locator) {
        this.locator = locator;
    }

}
