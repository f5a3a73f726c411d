package de.obvara.tools.digest;

import java.io.IOException;
import java.io.InputStream;

/**
 * Computes digests with one named algorithm. Data is fed by update/digestUpdate and the digest is
 * taken by digest/digestFinal, which resets the digester for the next use.
 */
public interface IDigester {

	/**
	 * Finishes the data fed so far and returns its digest.
	 */
	public IDigest digest();

	/**
	 * The digest of data alone; data fed before is discarded.
	 */
	public IDigest digest(byte[] data);

	/**
	 * Same as {@link #digest()}.
	 */
	public IDigest digestFinal();

	/**
	 * Feeds the remaining bytes of in; the stream is not closed.
	 */
	public void digestUpdate(InputStream in) throws IOException;

	public String getAlgorithmName();

	public void update(byte[] data, int offset, int length);

}
