package de.obvara.tools.digest;

import java.io.IOException;

/**
 * Converts an {@link IDigest} to and from its encoded form (a DER DigestInfo).
 */
public interface IDigestCodec {

	public IDigest decode(byte[] encoded) throws IOException;

	public byte[] encode(IDigest digest) throws IOException;

}
