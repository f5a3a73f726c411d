/*
 * Entry view of one evidence record, with a private attribute map for per-entry data. The creation
 * time is read from the first timestamp of the first archive timestamp chain. Adapter lookup
 * offers a default-state factory, and no signed document is exposed.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.method.ers.IArchiveTimeStamp;
import de.obvara.security.method.ers.IArchiveTimeStampChain;
import de.obvara.security.method.ers.IEvidenceRecord;
import de.obvara.security.method.ers.validation.IEvidenceRecordEntry;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class CommonEvidenceRecordEntry implements
		IEvidenceRecordEntry, IAdapterSupport {
	private static final Logger Log = PACKAGE.Log;

	private IEvidenceRecord evidenceRecord;
	private AttributeMap attributes = new AttributeMap();

	public CommonEvidenceRecordEntry(IEvidenceRecord evidenceRecord) {
		super();
		this.evidenceRecord = evidenceRecord;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// Only the default-state factory is supported, and a new instance is created on each call.
		// Any other adapter class yields null.
		if (adapter == ISignatureContainerEntryDefaultStateFactory.class) {
			return (T) new EvidenceRecordEntryDefaultStateFactory();
		}
		return null;
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public Date getCreationTime() {
		// Uses the generation time of the very first archive timestamp. An empty chain list or an
		// empty first chain gives null, and so does an IOException while reading the timestamp
		// info, which is logged.
		IEvidenceRecord evidenceRecord = getEvidenceRecord();
		Iterator<? extends IArchiveTimeStampChain> timeStampChains = evidenceRecord
				.getArchiveTimeStampChains().iterator();
		if (timeStampChains.hasNext()) {
			IArchiveTimeStampChain timeStampChain = timeStampChains.next();
			Iterator<? extends IArchiveTimeStamp> timestamps = timeStampChain
					.getArchiveTimeStamps().iterator();
			if (timestamps.hasNext()) {
				IArchiveTimeStamp timestamp = timestamps.next();
				try {
					return timestamp.getTimestamp().getTimestampInfo()
							.getGenTime();
				} catch (IOException ex) {
					Log.log(Level.WARNING, ex.getMessage(), ex);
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
		return getEvidenceRecord();
	}

	@Override
	public ILocator getSignedDocument() throws IOException {
		// Always null, so callers must handle an entry with no signed document.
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
