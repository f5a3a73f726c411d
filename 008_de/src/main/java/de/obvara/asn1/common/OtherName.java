package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * <code>OtherName</code>
 */
public class OtherName extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<OtherName> {
		//
	}

	static public final Factory FACTORY = new Factory();

	public OtherName() {
		//
	}

	/**
	 * @return The type id of this name
	 */
	public String getTypeId() {
		// Child 0 is the type OID and child 1 the value.
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

	/**
	 * @return The value encapsulated
	 */
	public ASN1Encodable getValue() {
		// The value holder is returned as stored, not decoded.
		return getValueHolder().getChild(1);
	}
}
