/*
 * Wraps an IA5String; setString replaces the wrapped DERIA5String with a new one, the no-argument
 * constructor starts from an empty string, and stringValue returns the same text as getString.
 */
package de.obvara.asn1.basic;

import org.bouncycastle.asn1.DERIA5String;

public class WrappedASN1IA5String extends WrappedASN1Primitive {

	public WrappedASN1IA5String() {
		super(new DERIA5String(""));
	}

	public WrappedASN1IA5String(DERIA5String derObject) {
		super(derObject);

	}

	public WrappedASN1IA5String(String string) {
		super(new DERIA5String(string));
	}

	public String getString() {
		return ((DERIA5String) derGetObject()).getString();
	}

	@Override
	public boolean isIA5String() {
		return true;
	}

	public void setString(String string) {
		derSetObject(new DERIA5String(string));
	}

	@Override
	public String stringValue() {
		return getString();
	}

}
