/*
 * Wraps a basic EvidenceRecord as a validation entry and narrows the inherited getter, so callers
 * receive the basic record type without casting it themselves.
 */
package de.obvara.security.method.ers.validation.impl.basic;

import de.obvara.security.method.ers.basic.EvidenceRecord;
import de.obvara.security.method.ers.validation.impl.CommonEvidenceRecordEntry;

/**
 * The ERS entry to be validated.
 * 
 * 
 */
public class EvidenceRecordEntry extends CommonEvidenceRecordEntry {

	public EvidenceRecordEntry(EvidenceRecord evidenceRecord) {
		super(evidenceRecord);
	}

	@Override
	public EvidenceRecord getEvidenceRecord() {
		return (EvidenceRecord) super.getEvidenceRecord();
	}
}
