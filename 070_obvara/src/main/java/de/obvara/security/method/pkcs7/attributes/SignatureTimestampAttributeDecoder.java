/*
 * Decodes the signature time-stamp attribute. Each CMS value in the attribute becomes a
 * TimestampToken, in its original order, and the tokens are returned as one
 * SignatureTimestampAttribute.
 */
package de.obvara.security.method.pkcs7.attributes;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.x509.attr.AttributeTimestamp;
import de.obvara.security.method.pkcs7.verification.TimestampToken;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.ISignatureTimestampAttribute;
import de.obvara.security.signature.attribute.SignatureTimestampAttribute;
import de.obvara.security.timestamp.ITimestampToken;

import java.io.IOException;

/**
 * Decoder for the signature time-stamp attribute.
 */
public class SignatureTimestampAttributeDecoder implements IAttributeDecoder {

	public SignatureTimestampAttributeDecoder() {
		super();
	}

	public ISignatureTimestampAttribute decodeAttribute(Object attribute)
			throws IOException {
		Attribute attributePkcs = (Attribute) attribute;
		AttributeTimestamp attributeTimestamp = AttributeTimestamp.FACTORY
				.createTyped(attributePkcs.getWrappedObject());
		// An empty attribute is an error here, whereas the other decoders in this package return
		// null for missing content.
		if (attributeTimestamp.size() > 0) {
			CMS[] cmsIn = attributeTimestamp.getTimestamps();
			// The token array has the same length and order as the CMS values, e.g. two stamps
			// give tokens at indexes 0 and 1.
			ITimestampToken[] ts = new ITimestampToken[cmsIn.length];
			for (int i = 0; i < cmsIn.length; i++)
				ts[i] = new TimestampToken(cmsIn[i]);
			return new SignatureTimestampAttribute(ts);
		}
		throw new IOException("Attribute 'Timestamp' must have at least one entry"); //$NON-NLS-1$
	}

	public String getOID() {
		return "1.2.840.113549.1.9.16.2.14";
	}
}
