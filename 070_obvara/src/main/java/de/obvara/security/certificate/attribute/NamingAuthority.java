/*
 * Reads the RFC 3039 NamingAuthority sequence, whose three fields are all optional. Each field is
 * found by its ASN.1 type within the positions where it can still appear, since leaving out
 * earlier fields shifts the later ones forward.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.WrappedASN1IA5String;
import de.obvara.asn1.basic.WrappedASN1Identifier;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

/**
 * From RFC3039:
 * <p>
 * <pre>
 * NamingAuthority ::= SEQUENCE {
 *       namingAuthorityId       OBJECT IDENTIFIER OPTIONAL,
 *       namingAuthorityUrl      IA5String OPTIONAL,
 *       namingAuthorityText     DirectoryString OPTIONAL }
 * </pre>
 */
public class NamingAuthority extends ASN1BasedObject {
	public static class Factory extends ASN1BasedObject.Factory {
		public Factory() {
			super(NamingAuthority.class);
		}

		public NamingAuthority createTyped(WrappedASN1Object seq) {
			return (NamingAuthority) super.create(seq);
		}
	}

	public static final NamingAuthority.Factory FACTORY = new NamingAuthority.Factory();

	public NamingAuthority(WrappedASN1Sequence asn1Sequence) {
		super(asn1Sequence);
	}

	/**
	 * Only position 0 can hold the OID. Null is returned when that element is of another type.
	 */
	public String getNamingAuthorityId() {
		WrappedASN1Object o = asn1Sequence().get(0);
		if (o instanceof WrappedASN1Identifier) {
			WrappedASN1Identifier oid = (WrappedASN1Identifier) o;
			if (oid != null) {
				return oid.getId();
			}
		}
		return null;
	}

	/**
	 * The URL can be at position 0 or 1, depending on whether the OID is present, so only the
	 * first two elements are searched for an IA5String.
	 */
	public String getNamingAuthorityUrl() {
		for (int i = 0, nbElements = Math.min(2, asn1Sequence().size()); i < nbElements; i++) {
			WrappedASN1Object o = asn1Sequence().get(i);
			if (o instanceof WrappedASN1IA5String) {
				WrappedASN1IA5String string = (WrappedASN1IA5String) o;
				if (string != null) {
					return string.getString();
				}
			}
		}
		return null;
	}

	/**
	 * The text is the first element among the first three that is neither an OID nor an IA5String.
	 * For example, in (IA5String, UTF8String) the URL is element 0 and the text is element 1.
	 */
	public String getNamingAuthorityText() {
		for (int i = 0, nbElements = Math.min(3, asn1Sequence().size()); i < nbElements; i++) {
			WrappedASN1Object o = asn1Sequence().get(i);
			if (!(o instanceof WrappedASN1Identifier)
					&& !(o instanceof WrappedASN1IA5String)) {
				return o.stringValue();
			}
		}
		return null;
	}
}
