package de.obvara.security.method.ers.validation;

import de.obvara.security.validation.IVSSignatureContainerEntry;

/**
 * State of the entry of an evidence record container.
 */
public interface IVSEvidenceRecordEntry extends IVSSignatureContainerEntry {

	public IEvidenceRecordEntry getEntry();

	public IVSEvidenceRecord getEvidenceRecordState();

}
