/*
 * Exposes only the second child, the qualifier, as a raw holder; callers interpret it according to
 * the qualifier id at position 0.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * SigPolicyQualifierInfo (RFC 5126): SEQUENCE { sigPolicyQualifierId OBJECT IDENTIFIER,
 * sigQualifier ANY }.
 */
public class SigPolicyQualifierInfo extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SigPolicyQualifierInfo> {
		//
	}

	static public final Factory FACTORY = new Factory();

	public SigPolicyQualifierInfo() {
		super();
	}

	public ASN1ValueHolder getSigQualifier() {
		return getValueHolder().getChild(1);
	}
}
