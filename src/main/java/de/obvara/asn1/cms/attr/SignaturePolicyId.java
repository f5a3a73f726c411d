/*
 * Fills the three fields by index: the policy OID at 0, the hash at 1, and the qualifier list at
 * 2, which is created with the first qualifier.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * SignaturePolicyId (RFC 5126): SEQUENCE { sigPolicyId OBJECT IDENTIFIER, sigPolicyHash
 * OtherHashAlgAndValue, sigPolicyQualifiers SEQUENCE OF SigPolicyQualifierInfo OPTIONAL }.
 */
public class SignaturePolicyId extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignaturePolicyId> {
		//
	}

	static public final Factory FACTORY = new Factory();

	public SignaturePolicyId() {
		super();
	}

	public void addSigPolicyQualifierInfo(SigPolicyQualifierInfo info) {
		// The list appears only once a qualifier is added, so without qualifiers the optional
		// field is left out. Later calls append to the same list in call order.
		ASN1ValueHolder holder = getValueHolder().getChild(2);
		if (holder == null) {
			holder = new ASN1SequenceHolder();
			getValueHolder().setChild(2, holder);
		}
		holder.addChild(info);
	}

	public void setSigPolicyHash(OtherHashAlgAndValue hash) {
		// Replaces any hash set earlier at position 1.
		getValueHolder().setChild(1, hash);
	}

	public void setSigPolicyId(String oid) {
		getValueHolder().setChild(0, new ASN1ObjectIdentifier(oid));
	}
}
