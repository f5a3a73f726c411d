/*
 * Wraps a UniversalString with no setter; stringValue returns the library's string form of it.
 */
package de.obvara.asn1.basic;

import org.bouncycastle.asn1.DERUniversalString;

public class WrappedASN1UniversalString extends WrappedASN1Primitive {

	public WrappedASN1UniversalString() {
		// Zero-length content gives a valid empty value for the no-argument constructor.
		super(new DERUniversalString(new byte[0]));
	}

	/**
	 * Constructor.
	 * 
	 * @param derObject
	 */
	public WrappedASN1UniversalString(DERUniversalString derObject) {
		super(derObject);
	}

	@Override
	public boolean isUniversalString() {
		return true;
	}

	@Override
	public String stringValue() {
		return ((DERUniversalString) derGetObject()).getString();
	}

}
