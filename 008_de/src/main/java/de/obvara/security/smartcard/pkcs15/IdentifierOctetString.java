/*
 * Identifier holding raw octets, which it returns as bytes, as text, and as hex in toString.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.hex.HexTools;

/**
 * An {@link Identifier} with OctetString representation.
 * 
 */
public class IdentifierOctetString extends Identifier {

	static class Factory extends Identifier.Factory<IdentifierOctetString> {
	}

	public static final Factory FACTORY = new Factory();

	public IdentifierOctetString() {
		super();
	}

	/**
	 * Decodes the octets with the platform default charset.
	 */
	@Override
	public String getStringValue() {
		return new String(getValue());
	}

	@Override
	public byte[] getValue() {
		return getValueHolder().toDEROctetString().getOctets();
	}

	@Override
	protected void toStringPrimitive(StringBuilder sb, int indent) {
		sb.append(HexTools.bytesToHexString(getValue()));
	}

}
