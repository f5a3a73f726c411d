/*
 * Wraps a DER bit string. The byte-array constructor passes no pad count to DERBitString.
 * stringValue renders the bytes as hex through HexTools, and getPadBits reports the unused
 * trailing bits as the wrapped DERBitString holds them.
 */
package de.obvara.asn1.basic;

import de.obvara.tools.hex.HexTools;

import org.bouncycastle.asn1.DERBitString;

public class WrappedASN1BitString extends WrappedASN1Primitive {

	public WrappedASN1BitString() {
		super(new DERBitString(new byte[] {}));
	}

	public WrappedASN1BitString(byte[] data) {
		this(new DERBitString(data));
	}

	public WrappedASN1BitString(DERBitString object) {
		super(object);

	}

	public byte[] getBytes() {
		return ((DERBitString) derGetObject()).getBytes();
	}

	@Override
	public boolean isBitString() {
		return true;
	}

	@Override
	public String stringValue() {
		return HexTools.bytesToHexString(getBytes());
	}

	public int getPadBits() {
		return ((DERBitString) derGetObject()).getPadBits();
	}

}
