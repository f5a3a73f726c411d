package de.obvara.security.method.ers.validation;

/**
 * State of a timestamp renewal: the timestamp's signature algorithm and key must be renewed
 * before they expire.
 */
public interface IVSTimestampRenewal extends IVSRenewal {

	public int getKeyBitSize();

	public String getSignatureAlgorithm();

}
