package de.obvara.security.method.ers.validation;

/**
 * State of a hash tree renewal: the chain's digest algorithm must be renewed before it expires.
 */
public interface IVSHashtreeRenewal extends IVSRenewal {

	public String getDigestAlgorithm();

}
