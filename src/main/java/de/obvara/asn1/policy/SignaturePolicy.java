package de.obvara.asn1.policy;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1OctetString;

/**
 * A signature policy document (ETSI TR 102 272).
 * 
 * <pre>
 * SignaturePolicy ::= SEQUENCE {
 *   signPolicyHashAlg AlgorithmIdentifier,
 *   signPolicyInfo    SignPolicyInfo,
 *   signPolicyHash    SignPolicyHash OPTIONAL }
 * SignPolicyHash ::= OCTET STRING
 * </pre>
 */
public class SignaturePolicy extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignaturePolicy> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public SignaturePolicy() {
		super();
	}

	/**
	 * The hash the policy issuer computed over hash algorithm and policy info, null if absent.
	 */
	public byte[] getSignPolicyHash() {
		ASN1ValueHolder holder = getValueHolder().getChild(2);
		if (holder == null) {
			return null;
		}
		return ASN1OctetString.getInstance(holder.toASN1Primitive()).getOctets();
	}

	public AlgorithmIdentifier getSignPolicyHashAlg() {
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(0));
	}

	public SignPolicyInfo getSignPolicyInfo() {
		return SignPolicyInfo.FACTORY.create(getValueHolder().getChild(1));
	}
}
