package de.obvara.security.app.signature;

import de.obvara.tools.digest.IDigestSupport;

/**
 * Data structure to hold data to be signed.
 * 
 * 
 */
public interface IToBeSignedData extends IDigestSupport {

	/**
	 * Returns the digest in encoded form, next to what IDigestSupport provides.
	 */
	byte[] getEncodedDigest();
}
