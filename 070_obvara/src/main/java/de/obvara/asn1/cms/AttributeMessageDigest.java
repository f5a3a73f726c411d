/*
 * An Attribute that carries a digest as an octet string in value slot 0, with the no-argument
 * constructor setting the type to ID. The setter wraps raw bytes in a new octet string. The getter
 * unwraps the value through WrappedASN1Object.create and returns its octets, or null when create
 * yields null.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1OctetString;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.Attribute;

public class AttributeMessageDigest extends Attribute {
	public static final String ID = "1.2.840.113549.1.9.4";

	public static final AttributeMessageDigest.Factory FACTORY = new AttributeMessageDigest.Factory();

	public static class Factory extends ASN1Based.Factory<AttributeMessageDigest> {

		public Factory() {
			super(AttributeMessageDigest.class);
		}

		public AttributeMessageDigest createTyped(WrappedASN1Object defaultObject) {
			return (AttributeMessageDigest) create(defaultObject);
		}

	}

	public AttributeMessageDigest(WrappedASN1Sequence seq) {
		super(seq);
	}

	public AttributeMessageDigest() {
		super(new WrappedASN1Sequence());
		setAttrType(ID);
	}

	public AttributeMessageDigest(byte[] digest) {
		// The type is written by this() before the digest fills slot 0.
		this();
		setMessageDigest(digest);
	}

	public void setMessageDigest(byte[] digest) {
		setAttrValue(0, new WrappedASN1OctetString(digest));
	}

	public byte[] getMessageDigest() {
		// Slot 0 must hold an octet string, because the result is cast to WrappedASN1OctetString.
		WrappedASN1Object obj = WrappedASN1Object.create(getAttrValue(0));
		if (obj != null) {
			return ((WrappedASN1OctetString) obj).getOctets();
		}
		return null;
	}

}
