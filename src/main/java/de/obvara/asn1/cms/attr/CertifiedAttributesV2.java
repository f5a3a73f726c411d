/*
 * Builds the sequence of choices by appending attribute certificates, each wrapped under context
 * tag 0; only that alternative can be added here.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.x509.attr.AttributeCertificate;

/**
 * CertifiedAttributesV2 (ETSI EN 319 122-1).
 * 
 * <pre>
 * CertifiedAttributesV2 ::= SEQUENCE OF CHOICE {
 *   attributeCertificate      [0] AttributeCertificate,
 *   otherAttributeCertificate [1] OtherAttributeCertificate }
 * </pre>
 */
public class CertifiedAttributesV2 extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CertifiedAttributesV2> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public CertifiedAttributesV2() {
		super();
	}

	public void addAttributeCertificate(AttributeCertificate attributeCertificate) {
		// Each call appends one tagged entry, so entries keep call order: two calls give [0]
		// cert1, [0] cert2.
		getValueHolder().addChild(new ASN1TaggedHolder(true, 0, attributeCertificate));
	}
}
