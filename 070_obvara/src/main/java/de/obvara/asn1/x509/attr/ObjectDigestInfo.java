/*
 * Parses an object digest SEQUENCE once, at construction, into four cached fields. The getters
 * return those fields and never look at the sequence again. The optional otherObjectTypeId is
 * recognised only by the element count, which shifts the positions of the algorithm and the
 * digest.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1BitString;
import de.obvara.asn1.basic.WrappedASN1Identifier;
import de.obvara.asn1.basic.WrappedASN1Integer;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.AlgorithmIdentifier;

/**
 * Represent a digest.
 * 
 * 
 *               <pre>
 * ObjectDigestInfo ::= SEQUENCE {
 * 	digestedObjectType ENUMERATED {
 * 		publicKey (0),
 * 		publicKeyCert (1),
 * 		otherObjectTypes (2) 
 * 	},
 *  otherObjectTypeId OBJECT IDENTIFIER OPTIONAL,
 *  digestAlgorithm AlgorithmIdentifier,
 *  objectDigest BIT STRING
 * }
 *               </pre>
 */
public class ObjectDigestInfo extends ASN1Based {

	public static final Factory FACTORY = new Factory();

	static public class Factory extends ASN1Based.Factory<ObjectDigestInfo> {

		public Factory() {
			super(ObjectDigestInfo.class);
		}

		public ObjectDigestInfo createTyped(WrappedASN1Object asn1Object) {
			return (ObjectDigestInfo) create(asn1Object);
		}
	}

	private WrappedASN1Integer digestedObjectType;

	private WrappedASN1Identifier otherObjectTypeID;

	private AlgorithmIdentifier digestAlgorithm;

	private WrappedASN1BitString objectDigest;

	public ObjectDigestInfo(WrappedASN1Sequence asn1Object) {
		super(asn1Object);
		read();
	}

	private void read() {
		WrappedASN1Sequence content = asn1Sequence();
		// Only three or four elements are accepted, the optional identifier making the difference.
		// Any other count throws IllegalArgumentException from the constructor.
		if (content.size() > 4 || content.size() < 3) {
			throw new IllegalArgumentException("Bad sequence size: " //$NON-NLS-1$
					+ content.size());
		}
		digestedObjectType = (WrappedASN1Integer) content.get(0);
		int sequenceOffset = 0;
		// With four elements the identifier sits at index 1 and the offset becomes 1, so the
		// algorithm is read from index 2 and the digest from index 3. With three elements they
		// come from 1 and 2, and otherObjectTypeID stays null.
		if (content.size() == 4) {
			otherObjectTypeID = (WrappedASN1Identifier) content.get(1);
			sequenceOffset++;
		}
		digestAlgorithm = AlgorithmIdentifier.FACTORY.createTyped(content
				.get(1 + sequenceOffset));
		objectDigest = (WrappedASN1BitString) content.get(2 + sequenceOffset);
	}

	public AlgorithmIdentifier getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public WrappedASN1Integer getDigestedObjectType() {
		return digestedObjectType;
	}

	public WrappedASN1BitString getObjectDigest() {
		return objectDigest;
	}

	public WrappedASN1Identifier getOtherObjectTypeID() {
		return otherObjectTypeID;
	}
}
