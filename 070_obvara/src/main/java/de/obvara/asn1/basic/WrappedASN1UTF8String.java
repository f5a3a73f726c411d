/*
 * Wraps a UTF8String with no setter. stringValue returns its decoded text, and the no-argument
 * constructor starts from an empty string.
 */
package de.obvara.asn1.basic;

import org.bouncycastle.asn1.DERUTF8String;

public class WrappedASN1UTF8String extends WrappedASN1Primitive {

	public WrappedASN1UTF8String() {
		super(new DERUTF8String(""));
	}

	/**
	 * Constructor.
	 * 
	 * @param derObject
	 */
	public WrappedASN1UTF8String(DERUTF8String derObject) {
		super(derObject);
	}

	@Override
	public boolean isUTF8String() {
		return true;
	}

	@Override
	public String stringValue() {
		return ((DERUTF8String) derGetObject()).getString();
	}

}
