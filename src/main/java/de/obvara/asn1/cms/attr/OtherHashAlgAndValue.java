/*
 * Reads and writes the two fields by position: the algorithm identifier at 0 and the hash bytes,
 * as an OCTET STRING, at 1.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;

/**
 * OtherHashAlgAndValue (RFC 5126): SEQUENCE { hashAlgorithm AlgorithmIdentifier, hashValue OCTET
 * STRING }.
 */
public class OtherHashAlgAndValue extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<OtherHashAlgAndValue> {
		//
	}

	static public final Factory FACTORY = new Factory();

	public OtherHashAlgAndValue() {
		super();
	}

	public AlgorithmIdentifier getHashAlgorithm() {
		// Wraps child 0 anew on each call; the setters replace children by index rather than
		// appending.
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(0));
	}

	public byte[] getHashValue() {
		// Decodes child 1 as an OCTET STRING and returns its content bytes; bytes set through
		// setHashValue come back unchanged.
		return ASN1OctetString.getInstance(getValueHolder().getChild(1).toASN1Primitive()).getOctets();
	}

	public void setHashAlgorithm(AlgorithmIdentifier hashAlgorithm) {
		getValueHolder().setChild(0, hashAlgorithm);
	}

	public void setHashValue(byte[] hashValue) {
		// The bytes are wrapped as a DER OCTET STRING, replacing any earlier value at position 1.
		getValueHolder().setChild(1, new DEROctetString(hashValue));
	}
}
