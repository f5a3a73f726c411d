package de.obvara.asn1.model;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;

/**
 * Holder of an application tagged object ([APPLICATION n]); like {@link ASN1TaggedHolder} in the
 * application tag class. It does not count as tagged for the context tag searches.
 */
public class ASN1ApplicationSpecificHolder extends ASN1TaggedHolder {

	public ASN1ApplicationSpecificHolder(boolean explicit, int tagNo, ASN1Encodable content) {
		super(explicit, tagNo, content);
	}

	public ASN1ApplicationSpecificHolder(ASN1TaggedObject value) {
		super(value);
	}

	@Override
	protected int getTagClass() {
		return BERTags.APPLICATION;
	}

	@Override
	public boolean isApplicationSpecific() {
		return true;
	}

	@Override
	public boolean isTagged() {
		return false;
	}
}
