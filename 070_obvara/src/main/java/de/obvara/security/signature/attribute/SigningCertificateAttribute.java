/*
 * Wraps an array of signing-certificate references as one attribute under a fixed OID. It returns
 * the same array it was given.
 */
package de.obvara.security.signature.attribute;

public class SigningCertificateAttribute implements ISigningCertificateAttribute {

	private final ISigningCertificate[] signingCertificates;

	public SigningCertificateAttribute(ISigningCertificate[] signingCertificates) {
		super();
		this.signingCertificates = signingCertificates;
	}

	public String getOID() {
		return "1.2.840.113549.1.9.16.2.47";
	}

	public ISigningCertificate[] getSigningCertificates() {
		return signingCertificates;
	}

}
