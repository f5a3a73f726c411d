/*
 * Wraps a single ASN.1 string primitive, and the no-argument constructor starts from an empty
 * UTF8String.
 */
package de.obvara.asn1.common;

import org.bouncycastle.asn1.DERUTF8String;
import de.obvara.asn1.basic.WrappedASN1UTF8String;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Primitive;

public class DirectoryString extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<DirectoryString> {
		public Factory() {
			super(DirectoryString.class);
		}

		public DirectoryString createTyped(WrappedASN1Object asn1) {
			return (DirectoryString) create(asn1);
		}
	}

	public static final Factory FACTORY = new Factory();

	public DirectoryString() {
		this(new WrappedASN1UTF8String());
	}

	public DirectoryString(WrappedASN1Primitive asn1Primitive) {
		super(asn1Primitive);
	}

	public String getString() {
		// Reads whatever string type is wrapped, not only UTF8String.
		return asn1Primitive().stringValue();
	}

	/**
	 * Stores the text as UTF8String.
	 */
	public void setString(String value) {
		// Replaces the wrapped object rather than editing it. A string of another type held before
		// is therefore swapped for a Bouncy Castle DERUTF8String.
		setWrappedObject(WrappedASN1Object.create(new DERUTF8String(value)));
	}
}
