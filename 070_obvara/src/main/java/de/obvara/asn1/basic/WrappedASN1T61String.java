/*
 * Wraps a T61String with no setter, so the value is fixed at construction and exposed either as
 * raw octets or as decoded text.
 */
package de.obvara.asn1.basic;

import org.bouncycastle.asn1.DERT61String;

public class WrappedASN1T61String extends WrappedASN1Primitive {

	/**
	 * Constructor.
	 */
	public WrappedASN1T61String() {
		// Zero-length octets give an empty string value.
		super(new DERT61String(new byte[0]));
	}

	/**
	 * Constructor.
	 * 
	 * @param derObject
	 */
	public WrappedASN1T61String(DERT61String derObject) {
		super(derObject);
	}

	/**
	 * @see DERT61String#getOctets()
	 */
	public byte[] getOctets() {
		return ((DERT61String) derGetObject()).getOctets();
	}

	@Override
	public boolean isT61String() {
		return true;
	}

	@Override
	public String stringValue() {
		return ((DERT61String) derGetObject()).getString();
	}

}
