/*
 * Wraps an RSA public key's attributes. The object value at child 0 is built once at creation,
 * while the modulus length at child 1 and the key info reference at child 2 are decoded on each
 * call and are null when no integer is present.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.ASN1Integer;

public class PublicRSAKeyAttributes extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<PublicRSAKeyAttributes> {
	}

	final static public Factory FACTORY = new Factory();

	private ObjectValue value;

	public Integer getKeyInfoReference() {
		// toDERInteger yielding null means no reference, so the caller gets null, not 0.
		ASN1Integer integer = getValueHolder().getChild(2).toDERInteger();
		if (integer != null) {
			return integer.getValue().intValue();
		}
		return null;
	}

	public Integer getModulusLength() {
		ASN1Integer integer = getValueHolder().getChild(1).toDERInteger();
		if (integer != null) {
			return integer.getValue().intValue();
		}
		return null;
	}

	public ObjectValue getValue() {
		return value;
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		this.value = ObjectValue.FACTORY.create(getValueHolder().getChild(0));
	}

	@Override
	protected void toStringMembers(StringBuilder buffer, int indent) {
		super.toStringMembers(buffer, indent);
		// This is appended after the base members without a leading space, e.g.
		// "ModulusLength=1024 KeyInfoRef=null" when no reference is present.
		buffer.append("ModulusLength=" + getModulusLength());
		buffer.append(" KeyInfoRef=" + getKeyInfoReference());
	}

}
