/*
 * Wraps an octet string that holds signature bytes. An instance can start empty, from a byte
 * array, or from an existing octet string, and the static create calls the byte array constructor.
 * getBytes and setBytes read and replace the octets of the same wrapper in place.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1OctetString;

import java.io.IOException;

public class SignatureValue extends ASN1Based {

	/**
	 * A factory for typed instances of {@link SignatureValue}.
	 */
	public static final SignatureValue.Factory FACTORY = new SignatureValue.Factory();

	public static SignatureValue create(byte[] value) {
		return new SignatureValue(value);
	}

	public SignatureValue() {
		this(new WrappedASN1OctetString());
	}

	public SignatureValue(byte[] data) {
		this(new WrappedASN1OctetString(data));
	}

	public SignatureValue(WrappedASN1OctetString asn1Object) {
		super(asn1Object);
	}

	@Override
	public SignatureValue copy() throws IOException {
		return new SignatureValue((WrappedASN1OctetString) getWrappedObject()
				.copy());
	}

	public byte[] getBytes() {
		return asn1OctetString().getOctets();
	}

	public void setBytes(byte[] value) {
		asn1OctetString().setOctets(value);
	}

	/**
	 * A typed factory for the class {@link SignatureValue}.
	 */
	public static class Factory extends ASN1Based.Factory<SignatureValue> {
		public Factory() {
			super(SignatureValue.class);
		}

		public SignatureValue createTyped(WrappedASN1Object asn1Object) {
			return (SignatureValue) create(asn1Object);
		}
	}
}
