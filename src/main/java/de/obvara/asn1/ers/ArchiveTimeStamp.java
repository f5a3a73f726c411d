package de.obvara.asn1.ers;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.x509.attr.Attributes;

import java.util.logging.Level;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * An archive time stamp (RFC 4998, implicit tags).
 * 
 * <pre>
 * ArchiveTimeStamp ::= SEQUENCE {
 *   digestAlgorithm [0] AlgorithmIdentifier OPTIONAL,
 *   attributes      [1] Attributes OPTIONAL,
 *   reducedHashtree [2] SEQUENCE OF PartialHashtree OPTIONAL,
 *   timeStamp       ContentInfo }
 * </pre>
 */
public class ArchiveTimeStamp extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<ArchiveTimeStamp> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public ArchiveTimeStamp() {
		super();
	}

	/**
	 * The attributes (tag 1), null if absent.
	 */
	public Attributes getAttributes() {
		ASN1TaggedObject tagged = getTagged(1);
		if (tagged == null) {
			return null;
		}
		return Attributes.FACTORY.create(ASN1Set.getInstance(tagged, false));
	}

	/**
	 * The digest algorithm of the hash tree: the one given (tag 0) or else, as RFC 4998 says, the
	 * one of the time stamp's message imprint; null if neither can be read.
	 */
	public AlgorithmIdentifier getDigestAlgorithm() {
		try {
			return AlgorithmIdentifier.FACTORY.create(org.bouncycastle.asn1.tsp.ArchiveTimeStamp
					.getInstance(toASN1Primitive()).getDigestAlgorithmIdentifier());
		} catch (RuntimeException e) {
			PACKAGE.Log.log(Level.FINE, "no digest algorithm in archive time stamp", e);
			return null;
		}
	}

	/**
	 * The levels of the reduced hash tree (tag 2), leaf level first; null if absent.
	 */
	public PartialHashtree[] getReducedHashtree() {
		ASN1TaggedObject tagged = getTagged(2);
		if (tagged == null) {
			return null;
		}
		ASN1Sequence sequence = ASN1Sequence.getInstance(tagged, false);
		PartialHashtree[] result = new PartialHashtree[sequence.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = PartialHashtree.FACTORY.create(sequence.getObjectAt(i));
		}
		return result;
	}

	protected ASN1TaggedObject getTagged(int tagNo) {
		for (ASN1Encodable element : ASN1Sequence.getInstance(toASN1Primitive())) {
			if (element instanceof ASN1TaggedObject && ((ASN1TaggedObject) element).getTagNo() == tagNo) {
				return (ASN1TaggedObject) element;
			}
		}
		return null;
	}

	/**
	 * The time stamp token, the last field.
	 */
	public CMS getTimeStamp() {
		ASN1Sequence sequence = ASN1Sequence.getInstance(toASN1Primitive());
		return CMS.FACTORY.create(sequence.getObjectAt(sequence.size() - 1));
	}
}
