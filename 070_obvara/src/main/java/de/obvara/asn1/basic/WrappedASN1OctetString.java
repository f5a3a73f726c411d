/*
 * Wraps a DER octet string as a mutable primitive value. The bytes live as a DEROctetString in the
 * parent, setOctets swaps in a new one, and stringValue renders them as hex via HexTools.
 */
package de.obvara.asn1.basic;

import de.obvara.tools.hex.HexTools;

import org.bouncycastle.asn1.DEROctetString;

public class WrappedASN1OctetString extends WrappedASN1Primitive {

	/**
	 * Constructor.
	 */
	public WrappedASN1OctetString() {
		// Starts from an empty array, so getOctets and stringValue work on a fresh instance before
		// any setOctets call.
		super(new DEROctetString(new byte[0]));
	}

	/**
	 * Constructor.
	 * 
	 * @param octets
	 */
	public WrappedASN1OctetString(byte[] octets) {
		super(new DEROctetString(octets));
	}

	/**
	 * Constructor.
	 * 
	 * @param derObject
	 */
	public WrappedASN1OctetString(DEROctetString derObject) {
		super(derObject);
	}

	/**
	 * @see DEROctetString#getOctets()
	 */
	public byte[] getOctets() {
		return ((DEROctetString) derGetObject()).getOctets();
	}

	@Override
	public boolean isOctetString() {
		return true;
	}

	/**
	 * Replace the contained octets.
	 * 
	 * @param octets
	 */
	public void setOctets(byte[] octets) {
		DEROctetString derOctet = new DEROctetString(octets);
		derSetObject(derOctet);
	}

	@Override
	public String stringValue() {
		return HexTools.bytesToHexString(getOctets());
	}

}
