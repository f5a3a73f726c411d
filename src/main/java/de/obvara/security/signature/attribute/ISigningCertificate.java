package de.obvara.security.signature.attribute;

import de.obvara.tools.digest.IDigest;

import java.math.BigInteger;

/**
 * One reference to a signing certificate (ESSCertID / ESSCertIDv2 / XAdES Cert): the certificate's
 * digest and, optionally, its issuer and serial number.
 */
public interface ISigningCertificate {

	public IDigest getDigest();

	/**
	 * The issuer name (RFC 2253), or <code>null</code>.
	 */
	public String getIssuerName();

	/**
	 * The serial number, or <code>null</code>.
	 */
	public BigInteger getSerialNumber();
}
