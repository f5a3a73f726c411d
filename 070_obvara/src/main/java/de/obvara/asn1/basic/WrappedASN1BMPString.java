/*
 * Wraps a BMPString; the no-argument constructor starts from an empty string, and stringValue
 * returns the decoded text.
 */
package de.obvara.asn1.basic;

import org.bouncycastle.asn1.DERBMPString;

public class WrappedASN1BMPString extends WrappedASN1Primitive {

	public WrappedASN1BMPString() {
		super(new DERBMPString(""));
	}

	public WrappedASN1BMPString(DERBMPString object) {
		super(object);
	}

	@Override
	public boolean isBMPString() {
		return true;
	}

	@Override
	public String stringValue() {
		return ((DERBMPString) derGetObject()).getString();
	}

}
