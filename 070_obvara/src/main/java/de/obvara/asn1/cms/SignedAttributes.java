package de.obvara.asn1.cms;

import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.x509.attr.AttributeAttributeCertificates;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSet;

/**
 * Signed attributes looked up by attribute OID. Each getter returns null when its attribute is
 * absent.
 */
public class SignedAttributes extends AbstractAttributes {

	/**
	 * A factory for typed instances of {@link SignedAttributes}.
	 */
	public static final SignedAttributes.Factory FACTORY = new SignedAttributes.Factory();

	public SignedAttributes() {
		super();
	}

	public SignedAttributes(WrappedASN1Sequence asn1Object) {
		super(asn1Object);
	}

	@Override
	public SignedAttributes copy() throws IOException {
		return new SignedAttributes((WrappedASN1Sequence) getWrappedObject()
				.copy());
	}

	/**
	 * The elements of the DER sequence encoded as a DER SET, so the encoded bytes carry the SET
	 * tag rather than the SEQUENCE tag. This is the form a signature over signed attributes is
	 * computed on.
	 */
	public byte[] derSetEncoded() {
		ASN1Sequence seq = (ASN1Sequence) getWrappedObject()
				.derEncodeObject();
		ASN1Set set = new DERSet(seq.toArray());
		try {
			return set.getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new IllegalStateException("signed attributes not encodable", e);
		}
	}

	public AttributeAttributeCertificates getAttributeCertificates() {
		Attribute attribute = get("2.5.4.58");
		if (attribute == null) {
			return null;
		}
		return AttributeAttributeCertificates.FACTORY
				.createTyped(attribute.getWrappedObject());
	}

	public AttributeContentType getContentType() {
		Attribute attribute = get("1.2.840.113549.1.9.3");
		if (attribute == null) {
			return null;
		}
		return AttributeContentType.FACTORY.createTyped(attribute
				.getWrappedObject());
	}

	/**
	 * Null when no message digest attribute is present, so the caller must check before reading
	 * the digest.
	 */
	public AttributeMessageDigest getMessageDigestAttribut() {
		Attribute attribute = get("1.2.840.113549.1.9.4");
		if (attribute == null) {
			return null;
		}
		return AttributeMessageDigest.FACTORY.createTyped(attribute
				.getWrappedObject());
	}

	/**
	 * A typed factory for the class {@link SignedAttributes}.
	 */
	public static class Factory extends AbstractAttributes.Factory<SignedAttributes> {
		public Factory() {
			super(SignedAttributes.class);
		}

		public SignedAttributes createTyped(WrappedASN1Object asn1Object) {
			return (SignedAttributes) create(asn1Object);
		}
	}
}
