/*
 * Builds a fresh validation-state tree for one evidence record entry that mirrors the record's
 * structure: one state for the entry, one for its evidence record, one per archive timestamp chain
 * and one per archive timestamp in each chain. The loops fill each level from the bottom up, so a
 * chain state holds all its timestamp states before it is added to the record state, and the
 * record state is complete before it is set on the entry.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.method.ers.IArchiveTimeStamp;
import de.obvara.security.method.ers.IArchiveTimeStampChain;
import de.obvara.security.method.ers.IEvidenceRecord;
import de.obvara.security.method.ers.validation.IEvidenceRecordEntry;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;

/**
 * Create a &quot;default&quot; validation state for the structural structure of
 * an Evidence Record.
 * 
 */
public class EvidenceRecordEntryDefaultStateFactory implements
		ISignatureContainerEntryDefaultStateFactory {

	public EvidenceRecordEntryDefaultStateFactory() {
		super();
	}

	public IVSSignatureContainerEntry createDefaultState(
			ISignatureContainerEntry entry) {
		// Any entry that is not an IEvidenceRecordEntry fails here with a ClassCastException.
		IEvidenceRecordEntry evidenceRecordEntry = (IEvidenceRecordEntry) entry;
		VSEvidenceRecordEntry entryState = new VSEvidenceRecordEntry(
				evidenceRecordEntry);
		// validation states for Evidence Record object structure
		IEvidenceRecord evidenceRecord = evidenceRecordEntry.getEvidenceRecord();
		VSEvidenceRecord evidenceRecordState = new VSEvidenceRecord(evidenceRecord);
		for (IArchiveTimeStampChain chain : evidenceRecord.getArchiveTimeStampChains()) {
			VSArchiveTimestampChain chainState = new VSArchiveTimestampChain(chain);
			for(IArchiveTimeStamp archiveTimestamp : chain.getArchiveTimeStamps()){
				VSArchiveTimestamp archiveTimestampState = new VSArchiveTimestamp(archiveTimestamp);
				chainState.addArchiveTimestampState(archiveTimestampState);
			}
			evidenceRecordState.addArchiveTimestampChainState(chainState);
		}
		entryState.setEvidenceRecordState(evidenceRecordState);
		return entryState;
	}
}
