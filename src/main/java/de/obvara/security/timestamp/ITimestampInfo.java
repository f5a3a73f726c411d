package de.obvara.security.timestamp;

import java.math.BigInteger;
import java.security.cert.X509Extension;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * The content of a timestamp token (RFC 3161 TSTInfo). Extensions are accessed via
 * {@link X509Extension}.
 */
public interface ITimestampInfo extends X509Extension {

	public BigInteger getAccuracyMicros();

	public BigInteger getAccuracyMillis();

	public BigInteger getAccuracySeconds();

	/**
	 * The DER encoded TSTInfo.
	 */
	public byte[] getEncoded();

	public Date getGenTime();

	/**
	 * The name of the digest algorithm of the message imprint, or its OID if the name is unknown.
	 */
	public String getMessageImprintAlgorithmName();

	public String getMessageImprintAlgorithmOID();

	/**
	 * The encoded parameters of the message imprint algorithm, or <code>null</code>.
	 */
	public byte[] getMessageImprintAlgorithmParams();

	public byte[] getMessageImprintHash();

	public BigInteger getNonce();

	public Boolean getOrdering();

	/**
	 * The OID of the TSA policy.
	 */
	public String getPolicy();

	public BigInteger getSerialNumber();

	/**
	 * The TSA name, if given as a directory name, else <code>null</code>.
	 */
	public X500Principal getTsa();
}
