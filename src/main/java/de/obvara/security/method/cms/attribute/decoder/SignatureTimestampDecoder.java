/*
 * Turns an ASN.1 attribute into a signature timestamp attribute: it normalises the input to a
 * BouncyCastle Attribute, checks its type OID, then parses every value into a timestamp token, in
 * set order.
 */
package de.obvara.security.method.cms.attribute.decoder;

import de.obvara.security.method.cms.timestamp.TimestampToken;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.ISignatureTimestampAttribute;
import de.obvara.security.signature.attribute.impl.SignatureTimestampAttribute;
import de.obvara.security.timestamp.ITimestampToken;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;

/**
 * Decodes the CMS signature timestamp attribute (id-aa-signatureTimeStampToken): each attribute
 * value is a timestamp token.
 */
public class SignatureTimestampDecoder implements IAttributeDecoder {

	/**
	 * @param srcAttribute
	 *            the attribute in any ASN.1 form (model or BouncyCastle)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ISignatureTimestampAttribute decodeAttribute(Object srcAttribute) throws IOException {
		// Null fails here too, since instanceof is false, giving the message "invalid attribute
		// null".
		if (!(srcAttribute instanceof ASN1Encodable)) {
			throw new IOException("invalid attribute " + srcAttribute);
		}
		Attribute attribute;
		try {
			attribute = Attribute.getInstance(((ASN1Encodable) srcAttribute).toASN1Primitive());
		} catch (IllegalArgumentException e) {
			// Structural mismatches from getInstance surface as IOException, so callers handle a
			// single checked exception type.
			throw new IOException("invalid attribute", e);
		}
		if (!getOID().equals(attribute.getAttrType().getId())) {
			throw new IOException("not a signature timestamp attribute: " + attribute.getAttrType());
		}
		ASN1Set values = attribute.getAttrValues();
		// One token per attribute value; an empty value set yields an empty array rather than an
		// error.
		ITimestampToken[] timestamps = new ITimestampToken[values.size()];
		for (int i = 0; i < timestamps.length; i++) {
			// Each value is re-encoded as DER before parsing, and a failing token aborts the whole
			// attribute.
			timestamps[i] = TimestampToken.create(values.getObjectAt(i).toASN1Primitive().getEncoded(ASN1Encoding.DER));
		}
		return new SignatureTimestampAttribute(timestamps);
	}

	@Override
	public String getOID() {
		return ISignatureTimestampAttribute.OID;
	}
}
