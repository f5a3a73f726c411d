/*
 * Wraps one evidence record as a signature container whose only entry is built by the subclass
 * through createEntry during construction. The container reports itself as detached and supplies a
 * locator over the record's encoded bytes, built lazily unless one was set through setLocator.
 */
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
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class CommonEvidenceRecordContainer extends
		AbstractSignatureContainer {
	private static final Logger Log = PACKAGE.Log;

	private ILocator locator;

	private IEvidenceRecordEntry entry;

	protected CommonEvidenceRecordContainer(IEvidenceRecord evidenceRecord) {
		super(evidenceRecord);
		// createEntry runs inside this constructor, before any subclass field initializers have
		// run, so implementations must not rely on their own instance fields.
		this.entry = createEntry(evidenceRecord);
	}

	protected abstract IEvidenceRecordEntry createEntry(
			IEvidenceRecord evidenceRecord);

	@Override
	public List<? extends ISignatureContainerEntry> getEntries() {
		return Collections.unmodifiableList(ListTools
				.with((ISignatureContainerEntry) getEntry()));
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
		// The locator is built on first use only. If encoding fails, the warning is logged, null
		// is returned, and the next call tries again.
		if (locator == null) {
			try {
				locator = new ByteArrayLocator(getImpl().getEncoded(),
						"embedded", "ers");
			} catch (IOException ioe) {
				Log.log(Level.WARNING, ioe.getMessage(),
						(Throwable) ioe);
			}
		}
		return locator;
	}

	@Override
	public boolean isDetached() {
		return true;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

}
