/*
 * Identifies a signing certificate by its issuer name and serial number together with a digest, as
 * one entry of a signing certificate attribute; all three values are fixed at construction.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.signature.attribute.ISigningCertificate;
import de.obvara.tools.digest.IDigest;

import java.math.BigInteger;

/**
 * A plain {@link ISigningCertificate}.
 */
public class SigningCertificate implements ISigningCertificate {

	private final IDigest digest;

	private final String issuerName;

	private final BigInteger serialNumber;

	/**
	 * No argument is checked, so any getter may return null.
	 */
	public SigningCertificate(String issuerName, BigInteger serialNumber, IDigest digest) {
		super();
		this.issuerName = issuerName;
		this.serialNumber = serialNumber;
		this.digest = digest;
	}

	@Override
	public IDigest getDigest() {
		return digest;
	}

	@Override
	public String getIssuerName() {
		return issuerName;
	}

	@Override
	public BigInteger getSerialNumber() {
		return serialNumber;
	}
}
