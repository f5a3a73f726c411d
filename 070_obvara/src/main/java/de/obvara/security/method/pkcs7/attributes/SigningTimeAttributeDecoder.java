/*
 * Decodes a signing-time attribute into a SigningTimeAttribute holding the time read from the
 * wrapped ASN.1 value.
 */
package de.obvara.security.method.pkcs7.attributes;

import de.obvara.asn1.cms.AttributeSigningTime;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.ISigningTimeAttribute;
import de.obvara.security.signature.attribute.SigningTimeAttribute;

/**
 * A decoder for the SigningTime attribute.
 * 
 */
public class SigningTimeAttributeDecoder implements IAttributeDecoder {

	public SigningTimeAttributeDecoder() {
		super();
	}

	/**
	 * Unlike the other decoders, nothing here declares an IOException.
	 */
	public ISigningTimeAttribute decodeAttribute(Object attribute) {
		Attribute attributePkcs = (Attribute) attribute;
		AttributeSigningTime time = AttributeSigningTime.FACTORY
				.createTyped(attributePkcs.getWrappedObject());
		// Null when the factory cannot build the typed attribute, so callers must handle an absent
		// time.
		if (time == null) {
			return null;
		}
		return new SigningTimeAttribute(time.getTime());
	}

	public String getOID() {
		return "1.2.840.113549.1.9.5";
	}
}
