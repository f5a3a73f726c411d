/*
 * Supplies the encoding step that the common validator leaves abstract: it unwraps each archive
 * time-stamp chain to its ASN.1 object and adds it, in list order, to one new archive time-stamp
 * sequence, whose DER bytes are returned.
 */
package de.obvara.security.method.ers.validation.impl.basic;

import de.obvara.asn1.ers.ArchiveTimeStampChain;
import de.obvara.asn1.ers.ArchiveTimeStampSequence;
import de.obvara.security.method.ers.IArchiveTimeStampChain;
import de.obvara.security.method.ers.validation.impl.CommonEvidenceRecordValidator;

import java.io.IOException;
import java.util.List;

/**
 * Default implementation of {@link IEvidenceRecordValidator}.
 * 
 */
public class EvidenceRecordValidator extends CommonEvidenceRecordValidator {

	public EvidenceRecordValidator() {
		super();
	}

	@Override
	protected byte[] encodeArchiveTimeStampSequence(
	        List<IArchiveTimeStampChain> chains) throws IOException {
		ArchiveTimeStampSequence seq = (ArchiveTimeStampSequence) (Object) ArchiveTimeStampSequence.FACTORY
				.createNew();
		for (IArchiveTimeStampChain chain : chains) {
			// Each chain must be the basic implementation, or this cast throws a
			// ClassCastException.
			ArchiveTimeStampChain chainImpl = ((de.obvara.security.method.ers.basic.ArchiveTimeStampChain) chain)
					.getImpl();
			seq.add(chainImpl);
		}
		return seq.getDEREncoded();
	}
}
