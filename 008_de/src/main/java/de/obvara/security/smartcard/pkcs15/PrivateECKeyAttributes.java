/*
 * Wraps the attributes of an EC private key. The object value at child 0 is built once at
 * creation, and the optional integer key info reference at child 1 is read on each call.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.ASN1Integer;

public class PrivateECKeyAttributes extends ASN1Based {

	static class Factory extends ASN1Based.Factory<PrivateECKeyAttributes> {
	}

	final static public Factory FACTORY = new Factory();

	private ObjectValue value;

	public Integer getKeyInfoReference() {
		// When toDERInteger yields null, the method returns null instead of a number, so callers
		// must check before unboxing.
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
		buffer.append(getValue());
		buffer.append(" KeyInfoRef=" + getKeyInfoReference());
	}

}
