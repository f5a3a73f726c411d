package de.obvara.asn1.model;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSet;

/**
 * Holder of a SET; its children are the set elements. A rebuilt set is DER sorted.
 */
public class ASN1SetHolder extends ASN1ContainerHolder {

	public ASN1SetHolder() {
		super();
	}

	public ASN1SetHolder(ASN1Set value) {
		super(value);
	}

	@Override
	protected ASN1Primitive createASN1Primitive() {
		return new DERSet(createVector());
	}

	@Override
	protected ASN1Encodable[] getElements() {
		ASN1Primitive value = getValue();
		if (value instanceof ASN1Sequence) {
			// the elements of an implicitly tagged set read back as a sequence
			return ((ASN1Sequence) value).toArray();
		}
		return ASN1Set.getInstance(value).toArray();
	}

	@Override
	public boolean isSet() {
		return true;
	}
}
