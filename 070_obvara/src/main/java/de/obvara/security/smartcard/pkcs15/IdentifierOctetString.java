/*
 * Identifier backed by a DER octet string. It returns the raw octets, and its text form is those
 * bytes rendered as hex.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.hex.HexTools;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DEROctetString;

public class IdentifierOctetString extends Identifier {

	static class Factory extends Identifier.Factory {

		protected Factory(final Class theInstanceClass) {
			super(theInstanceClass);
		}
	}

	public static final Factory FACTORY = new Factory(
			IdentifierOctetString.Factory.class.getDeclaringClass());

	public IdentifierOctetString(final ASN1Object object) {
		super(object);
	}

	@Override
	public String getStringValue() {
		// new String(byte[]) decodes with the platform default charset, so the result can differ
		// between platforms, unlike IdentifierUTF8.
		return new String(getValue());
	}

	@Override
	public byte[] getValue() {
		// The cast holds when the object was built through Identifier.FACTORY, which selects this
		// class only for octet strings.
		return ((DEROctetString) getBaseObject()).getOctets();
	}

	@Override
	protected String toStringContent() {
		return HexTools.bytesToHexString(getValue());
	}

}
