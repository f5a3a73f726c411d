/*
 * Wraps an ASN.1 OCTET STRING holding a key identifier and exposes its bytes through getValue.
 * Instances are built from an existing octet string or through FACTORY.createTyped.
 */
package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1OctetString;

public class SubjectKeyIdentifier extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<SubjectKeyIdentifier> {
		public Factory() {
			super(SubjectKeyIdentifier.class);
		}

		public SubjectKeyIdentifier createTyped(WrappedASN1Object asn1) {
			return (SubjectKeyIdentifier) create(asn1);
		}
	}

	public static final Factory FACTORY = new Factory();

	public SubjectKeyIdentifier(WrappedASN1OctetString asn1OctetString) {
		super(asn1OctetString);
	}

	public byte[] getValue() {
		// Returns the octets without parsing them.
		return asn1OctetString().getOctets();
	}

}
