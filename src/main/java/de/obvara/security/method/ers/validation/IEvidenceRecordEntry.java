package de.obvara.security.method.ers.validation;

import de.obvara.security.method.ers.IEvidenceRecord;
import de.obvara.security.signature.ISignatureContainerEntry;

/**
 * The single entry of an evidence record container.
 */
public interface IEvidenceRecordEntry extends ISignatureContainerEntry {

	public IEvidenceRecord getEvidenceRecord();

}
