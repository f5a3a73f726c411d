/*
 * Lists the signing certificate entries of a signature together with the OID the attribute is
 * reported under, which the caller can choose.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.signature.attribute.ISigningCertificate;
import de.obvara.security.signature.attribute.ISigningCertificateAttribute;

/**
 * A plain {@link ISigningCertificateAttribute}. Both attribute versions are reported under the
 * SigningCertificateV2 OID unless another is given.
 */
public class SigningCertificateAttribute implements ISigningCertificateAttribute {

	private final String oid;

	private final ISigningCertificate[] signingCertificates;

	public SigningCertificateAttribute(ISigningCertificate[] signingCertificates) {
		// Without an explicit OID the V2 OID is used, whichever attribute version the entries came
		// from.
		this(OID_V2, signingCertificates);
	}

	public SigningCertificateAttribute(String oid, ISigningCertificate[] signingCertificates) {
		super();
		this.oid = oid;
		// Unlike the other attributes here, a null array is kept, so getSigningCertificates may
		// return null.
		this.signingCertificates = signingCertificates;
	}

	@Override
	public String getOID() {
		return oid;
	}

	@Override
	public ISigningCertificate[] getSigningCertificates() {
		return signingCertificates;
	}
}
