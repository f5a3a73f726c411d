package de.obvara.asn1.ers;

import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * An evidence record (RFC 4998, implicit tags).
 * 
 * <pre>
 * EvidenceRecord ::= SEQUENCE {
 *   version                  INTEGER { v1(1) },
 *   digestAlgorithms         SEQUENCE OF AlgorithmIdentifier,
 *   cryptoInfos              [0] CryptoInfos OPTIONAL,
 *   encryptionInfo           [1] EncryptionInfo OPTIONAL,
 *   archiveTimeStampSequence ArchiveTimeStampSequence }
 * </pre>
 */
public class EvidenceRecord extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<EvidenceRecord> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public EvidenceRecord() {
		super();
	}

	/**
	 * The last field of the record.
	 */
	public ArchiveTimeStampSequence getArchiveTimeStampSequence() {
		ASN1Sequence sequence = ASN1Sequence.getInstance(toASN1Primitive());
		return ArchiveTimeStampSequence.FACTORY.create(sequence.getObjectAt(sequence.size() - 1));
	}

	/**
	 * The crypto infos (tag 0), null if absent.
	 */
	public CryptoInfos getCryptoInfos() {
		for (ASN1Encodable element : ASN1Sequence.getInstance(toASN1Primitive())) {
			if (element instanceof ASN1TaggedObject && ((ASN1TaggedObject) element).getTagNo() == 0) {
				return CryptoInfos.FACTORY.create(
						org.bouncycastle.asn1.tsp.CryptoInfos.getInstance((ASN1TaggedObject) element, false));
			}
		}
		return null;
	}
}
