package de.obvara.security.app.validation.pkcs7;

import de.obvara.security.method.pkcs7.verification.NoReferenceDataProvidedException;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * Methods to support a validator to provide the digest(s) used during pkcs7 signature validation.
 */
public interface IDigestProvider {

	/**
	 * Return a matching data digest using algorithm <code>algorithmName</code> to be used for the
	 * reference/test of a PKCS7 signature entry.
	 * 
	 * @param algorithmName
	 * @return A matching data digest.
	 * @throws NoSuchAlgorithmException
	 *             The <code>algorithmName</code> is not supported.
	 * @throws IOException
	 *             Some IO problem occurred reading in the source document
	 * @throws NoReferenceDataProvidedException
	 *             No data available to calculate a digest from.
	 */
	public IDigest getDataDigest(String algorithmName) throws NoSuchAlgorithmException, IOException,
			NoReferenceDataProvidedException;

}
