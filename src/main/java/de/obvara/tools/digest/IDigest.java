package de.obvara.tools.digest;

import java.io.IOException;

/**
 * The result of hashing data with a named algorithm: the digest value and the algorithm name.
 * Two digests are equal when algorithm and value are equal.
 */
public interface IDigest {

	/**
	 * The canonical name of the algorithm, for example "SHA-256".
	 */
	public String getAlgorithmName();

	/**
	 * The digest value.
	 */
	public byte[] getBytes();

	/**
	 * The digest as DER encoded DigestInfo (algorithm identifier and value), as signed by PKCS#1.
	 */
	public byte[] getEncoded() throws IOException;

}
