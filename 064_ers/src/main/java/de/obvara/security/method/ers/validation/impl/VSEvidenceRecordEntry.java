/*
 * Holds the validation state of one evidence record entry in a signature container and links it to
 * the state of the evidence record it carries.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.method.ers.validation.IEvidenceRecordEntry;
import de.obvara.security.method.ers.validation.IVSEvidenceRecord;
import de.obvara.security.method.ers.validation.IVSEvidenceRecordEntry;
import de.obvara.security.standard.validation.DefaultValidationTarget;
import de.obvara.security.standard.validation.VSSignatureContainerEntry;

/**
 * Implementation of {@link IVSEvidenceRecordEntry}.
 * 
 */
public class VSEvidenceRecordEntry extends VSSignatureContainerEntry implements
		IVSEvidenceRecordEntry {

	private IVSEvidenceRecord evidenceRecordState;

	public VSEvidenceRecordEntry(IEvidenceRecordEntry entry) {
		super(new DefaultValidationTarget(entry));
	}

	public VSEvidenceRecordEntry(IEvidenceRecordEntry entry, int state) {
		super(new DefaultValidationTarget(entry), state);
	}

	public VSEvidenceRecordEntry(IVSEvidenceRecordEntry state) {
		super(state);
	}

	/**
	 * Casts the target's getImpl result, so it works only when this state was built on an
	 * IEvidenceRecordEntry.
	 */
	public IEvidenceRecordEntry getEntry() {
		return (IEvidenceRecordEntry) getValidationTarget().getImpl();
	}

	/**
	 * Null until setEvidenceRecordState is called; the default-state factory sets it once the
	 * whole record tree is built.
	 */
	public IVSEvidenceRecord getEvidenceRecordState() {
		return evidenceRecordState;
	}
	
	public void setEvidenceRecordState(IVSEvidenceRecord evidenceRecordState) {
		this.evidenceRecordState = evidenceRecordState;
		increaseState(evidenceRecordState);
	}

}
