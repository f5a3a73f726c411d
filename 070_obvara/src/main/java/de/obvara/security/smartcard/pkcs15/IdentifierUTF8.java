/*
 * Identifier backed by a DER UTF8 string. The string is read directly, and its bytes are derived
 * by UTF-8 encoding.
 */
package de.obvara.security.smartcard.pkcs15;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERUTF8String;

public class IdentifierUTF8 extends Identifier {

	static class Factory extends Identifier.Factory {

		protected Factory(final Class theInstanceClass) {
			super(theInstanceClass);
		}
	}

	public static final Factory FACTORY = new Factory(
			IdentifierUTF8.Factory.class.getDeclaringClass());

	public IdentifierUTF8(final ASN1Object object) {
		super(object);
	}

	@Override
	public String getStringValue() {
		// The cast holds when the object was built through Identifier.FACTORY, which selects this
		// class only for UTF8 strings.
		return ((DERUTF8String) getBaseObject()).getString();
	}

	@Override
	public byte[] getValue() {
		// Encodes with UTF-8 regardless of the platform default charset.
		return getStringValue().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	protected String toStringContent() {
		// The quotes make an empty or whitespace-only identifier visible in the output.
		return "'" + getStringValue() + "'";
	}

}
