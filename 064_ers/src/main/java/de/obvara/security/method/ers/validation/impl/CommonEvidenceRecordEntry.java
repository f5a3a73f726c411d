package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.method.ers.IArchiveTimeStamp;
import de.obvara.security.method.ers.IArchiveTimeStampChain;
import de.obvara.security.method.ers.IEvidenceRecord;
import de.obvara.security.method.ers.validation.IEvidenceRecordEntry;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.attribute.AttributeMap;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base entry for an evidence record in a signature container: it keeps a reference to the record,
 * a local attribute map for caller-defined values, and derives its creation date from the record's
 * time stamps. Attribute get, set and remove act only on this in-memory map, never on the record.
 * getAdapter hands out a default state factory for evidence record entries and null for any other
 * requested type.
 */
public abstract class CommonEvidenceRecordEntry implements IEvidenceRecordEntry, IAdapterSupport {

    private static final Logger Log = LoggerFactory.getLogger(CommonEvidenceRecordEntry.class);

    private IEvidenceRecord evidenceRecord;

    private AttributeMap attributes = new AttributeMap();

    public CommonEvidenceRecordEntry(IEvidenceRecord evidenceRecord) {
        super();
        this.evidenceRecord = evidenceRecord;
    }

    @Override
    public <T> T getAdapter(Class<T> clazz) {
        if (clazz == ISignatureContainerEntryDefaultStateFactory.class) {
            // A new factory instance is created on each call.
            return (T) new EvidenceRecordEntryDefaultStateFactory();
        }
        return null;
    }

    @Override
    public Object getAttribute(Object key) {
        return attributes.getAttribute(key);
    }

    @Override
    public Date getCreationDate() {
        // The creation date is the generation time of the first time stamp in the first chain. If
        // there are no chains, the first chain is empty, or reading the timestamp info fails, null
        // is returned; a failure is also logged as a warning.
        Iterator<IArchiveTimeStampChain> i = getEvidenceRecord().getArchiveTimeStampChains().iterator();
        if (i.hasNext()) {
            IArchiveTimeStampChain atsc = i.next();
            Iterator<IArchiveTimeStamp> j = atsc.getArchiveTimeStamps().iterator();
            if (j.hasNext()) {
                IArchiveTimeStamp ats = j.next();
                try {
                    return ats.getTimestamp().getTimestampInfo().getGenTime();
                } catch (IOException e) {
                    Log.warn(e.getMessage(), e);
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public IEvidenceRecord getEvidenceRecord() {
        return evidenceRecord;
    }

    @Override
    public Object getImpl() {
        // The underlying object of this entry is the evidence record itself.
        return getEvidenceRecord();
    }

    @Override
    public ISignatureContainer getSignatureContainer() {
        return null;
    }

    @Override
    public Object removeAttribute(Object key) {
        return attributes.removeAttribute(key);
    }

    @Override
    public Object setAttribute(Object key, Object value) {
        return attributes.setAttribute(key, value);
    }

}
