package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509CertificateReference;

import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

/**
 * A certificate reference of given parts.
 */
public class X509CertificateReference implements IX509CertificateReference {

	private final X500Principal issuer;

	private final BigInteger serialNumber;

	private final X500Principal subject;

	public X509CertificateReference(X500Principal issuer, BigInteger serialNumber, X500Principal subject) {
		super();
		this.issuer = issuer;
		this.serialNumber = serialNumber;
		this.subject = subject;
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return issuer;
	}

	@Override
	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		return subject;
	}

	/**
	 * A reference by issuer, serial number and subject carries no issuer unique id.
	 */
	@Override
	public boolean[] getIssuerUniqueID() {
		return null;
	}
}
