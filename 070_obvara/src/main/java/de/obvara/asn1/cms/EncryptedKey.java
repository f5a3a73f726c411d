/*
 * Wraps an octet string that holds an encrypted key. The byte array constructor builds a new octet
 * string around the data, and getBytes and setBytes read and replace its octets. The factory only
 * casts what the base create returns; unlike EncryptedContent's factory, it does not join split
 * sequences.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1OctetString;

import java.io.IOException;

public class EncryptedKey extends ASN1Based {

	/**
	 * A factory for typed instances of {@link EncryptedKey}.
	 */
	public static final EncryptedKey.Factory FACTORY = new EncryptedKey.Factory();

	public EncryptedKey(byte[] data) {
		this(new WrappedASN1OctetString(data));
	}

	public EncryptedKey(WrappedASN1OctetString asn1Object) {
		super(asn1Object);
	}

	@Override
	public EncryptedKey copy() throws IOException {
		return new EncryptedKey((WrappedASN1OctetString) getWrappedObject()
				.copy());
	}

	public byte[] getBytes() {
		return asn1OctetString().getOctets();
	}

	public void setBytes(byte[] value) {
		asn1OctetString().setOctets(value);
	}

	/**
	 * A typed factory for the class {@link EncryptedKey}.
	 */
	public static class Factory extends ASN1Based.Factory<EncryptedKey> {
		public Factory() {
			super(EncryptedKey.class);
		}

		public EncryptedKey createTyped(WrappedASN1Object asn1Object) {
			return (EncryptedKey) create(asn1Object);
		}
	}
}
