package de.obvara.security.cmp;

import java.security.GeneralSecurityException;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * Interface for objects that are able to compute a signature over a TBS object
 * for POP tests.
 * 
 */
public interface IPOPSigner {

	/**
	 * Must identify the algorithm that sign() actually applies, so the POP signature can be
	 * checked against it.
	 */
	AlgorithmIdentifier getAlgorithmOid();

	/**
	 * Computes a signature over data on behalf of the signer.
	 * 
	 * @param data
	 * @return The signature bytes.
	 * @throws GeneralSecurityException
	 */
	public byte[] sign(byte[] data) throws GeneralSecurityException;
}
