package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Integer;

/**
 * 
 * <pre>
 *                AlgAndLength ::= SEQUENCE {
 *                algID         OBJECT IDENTIFIER,
 *                minKeyLength  INTEGER OPTIONAL,
 *                other         SEQUENCE OF ANY OPTIONAL}
 * </pre>
 * 
 */
public class AlgAndLength extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<AlgAndLength> {
	}

	public static final AlgAndLength.Factory FACTORY = new AlgAndLength.Factory();

	/**
	 * The identifier of the signature algorithm with parameters.
	 * 
	 * @return A string object id.
	 */
	public String getAlgID() {
		ASN1ValueHolder child = getValueHolder().getChild(0);
		return child.toDERObjectIdentifier().getId();
	}

	/**
	 * The minimal key length (in bits).
	 * 
	 * @return The minimal key length (in bits).
	 */
	public int getMinKeyLength() {
		// minKeyLength is optional, so it is looked up by type from index 1 instead of read from a
		// fixed slot. An absent value is reported as 0.
		ASN1ValueHolder child = getValueHolder().getNextTyped(
				1, ASN1Integer.class);
		if (child == null) {
			return 0;
		}
		return child.toDERInteger().getValue().intValue();
	}

	/**
	 * The other (un)defined addition properties.
	 * 
	 * @return The other (un)defined addition properties.
	 */
	public SignPolExtensions getOther() {
		// The search from index 1 finds the trailing sequence whether or not an INTEGER precedes
		// it. Null means the field is absent.
		ASN1ValueHolder child = getValueHolder().getNextTyped(
				1, ASN1Sequence.class);
		if (child == null) {
			return null;
		}
		return SignPolExtensions.FACTORY.create(child);
	}

}
