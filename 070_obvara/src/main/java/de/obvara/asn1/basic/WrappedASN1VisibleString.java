package de.obvara.asn1.basic;

import org.bouncycastle.asn1.DERVisibleString;

/**
 * Wraps a VisibleString. getOctets exposes the raw bytes and stringValue the decoded text. The
 * no-arg constructor starts empty.
 */
public class WrappedASN1VisibleString extends WrappedASN1Primitive {

	public WrappedASN1VisibleString() {
		super(new DERVisibleString(""));
	}

	/**
	 * Constructor.
	 * 
	 * @param derObject
	 */
	public WrappedASN1VisibleString(DERVisibleString derObject) {
		super(derObject);
	}

	/**
	 * Return the octets of the receiver.
	 * <p>
	 * 
	 * @return The byte[].
	 * 
	 * @see DERVisibleString#getOctets()
	 */
	public byte[] getOctets() {
		return ((DERVisibleString) derGetObject()).getOctets();
	}

	@Override
	public boolean isVisibleString() {
		return true;
	}

	@Override
	public String stringValue() {
		return ((DERVisibleString) derGetObject()).getString();
	}

}
