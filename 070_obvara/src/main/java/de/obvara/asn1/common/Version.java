/*
 * Wraps an ASN.1 INTEGER holding a version number and reads or writes it as an int.
 */
package de.obvara.asn1.common;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.WrappedASN1Integer;
import de.obvara.asn1.basic.WrappedASN1Object;

import java.io.IOException;

public class Version extends ASN1BasedObject {

	static public class Factory extends ASN1BasedObject.Factory {
		public Factory() {
			super(Version.class);
		}

		public Version createTyped(WrappedASN1Object asn1) {
			return (Version) create(asn1);
		}
	}

	public static final Factory FACTORY = new Factory();

	public Version() {
		this(new WrappedASN1Integer());
	}

	public Version(int value) {
		// Creates a fresh integer through the no-argument path, then writes the given value into
		// it.
		this(new WrappedASN1Integer());
		setIntValue(value);
	}

	public Version(WrappedASN1Integer asn1Integer) {
		super(asn1Integer);
	}

	public int getIntValue() {
		return asn1Integer().getIntValue();
	}

	public void setIntValue(int value) {
		asn1Integer().setValue(value);
	}

	public Version copy() throws IOException {
		// Builds a new Version around the integer returned by the wrapped object's copy().
		return new Version(
				(WrappedASN1Integer) getWrappedObject().copy());
	}

}
