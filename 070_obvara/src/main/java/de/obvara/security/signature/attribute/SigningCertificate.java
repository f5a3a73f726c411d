/*
 * Identifies a signing certificate by issuer name and serial number together with a digest. It is
 * a plain value holder whose fields are set once and never checked.
 */
package de.obvara.security.signature.attribute;

import de.obvara.tools.digest.IDigest;

import java.math.BigInteger;

public class SigningCertificate implements ISigningCertificate {

	private final IDigest digest;

	private final String issuerName;

	private final BigInteger serialNumber;

	/**
	 * The parameter order differs from the field order: the digest comes last.
	 */
	public SigningCertificate(String issuerName, BigInteger serialNumber, IDigest digest) {
		super();
		this.issuerName = issuerName;
		this.serialNumber = serialNumber;
		this.digest = digest;
	}

	public IDigest getDigest() {
		return digest;
	}

	public String getIssuerName() {
		return issuerName;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

}
