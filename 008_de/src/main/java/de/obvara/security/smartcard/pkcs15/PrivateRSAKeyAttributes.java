/*
 * Wraps an RSA private key's attributes. The object value at child 0 is cached at creation, while
 * the modulus length at child 1 and the key info reference at child 2 are decoded on every call.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.ASN1Integer;

public class PrivateRSAKeyAttributes extends ASN1Based {

	static class Factory extends ASN1Based.Factory<PrivateRSAKeyAttributes> {
	}

	final static public Factory FACTORY = new Factory();

	private ObjectValue value;

	public Integer getKeyInfoReference() {
		// Returns null when child 2 gives no DER integer.
		ASN1Integer integer = getValueHolder().getChild(2).toDERInteger();
		if (integer != null) {
			return integer.getValue().intValue();
		}
		return null;
	}

	public Integer getModulusLength() {
		// Returns null when child 1 gives no DER integer.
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
	protected void toStringPrimitive(StringBuilder buffer, int indent) {
		// Only the two numbers are printed and the cached value is left out; a missing one prints
		// as "null", e.g. " ModulusLength=2048 KeyInfoRef=null".
		buffer.append(" ModulusLength=" + getModulusLength());
		buffer.append(" KeyInfoRef=" + getKeyInfoReference());
	}

}
