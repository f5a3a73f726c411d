/*
 * Holds a digest value as a wrapped octet string. The constructors take either raw bytes or an
 * existing wrapper. getBytes and setBytes read and change the octets of that same wrapper. copy
 * builds a new Digest around the result of the wrapped object's copy().
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1OctetString;

import java.io.IOException;

public class Digest extends ASN1Based {
	public static final Digest.Factory FACTORY = new Digest.Factory();

	public static class Factory extends ASN1Based.Factory<Digest> {

		public Factory() {
			super(Digest.class);
		}

		public Digest createTyped(WrappedASN1Object defaultObject) {
			return (Digest) create(defaultObject);
		}

	}

	public Digest(byte[] digest) {
		this(new WrappedASN1OctetString(digest));
	}

	public Digest(WrappedASN1OctetString octetString) {
		super(octetString);
	}

	public Digest copy() throws IOException {
		return new Digest((WrappedASN1OctetString) getWrappedObject().copy());
	}

	public byte[] getBytes() {
		return asn1OctetString().getOctets();
	}

	public void setBytes(byte[] octets) {
		// Changes the octets in place instead of replacing the wrapper.
		asn1OctetString().setOctets(octets);
	}

}
