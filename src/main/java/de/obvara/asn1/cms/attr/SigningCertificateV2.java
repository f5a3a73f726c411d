/*
 * Typed view of the version 2 signing certificate attribute: it inherits all behaviour of
 * SigningCertificate and differs only in that getFactory returns the factory of ESSCertIDv2.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;

/**
 * SigningCertificateV2 (RFC 5035): SEQUENCE { certs SEQUENCE OF ESSCertIDv2, policies ...
 * OPTIONAL }.
 */
public class SigningCertificateV2 extends SigningCertificate {

	public static class Factory extends SigningCertificate.Factory<SigningCertificateV2> {
		//
	}

	static public final Factory FACTORY = new Factory();

	public SigningCertificateV2() {
		super();
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected ASN1Based.Factory getFactory() {
		return ESSCertIDv2.FACTORY;
	}
}
