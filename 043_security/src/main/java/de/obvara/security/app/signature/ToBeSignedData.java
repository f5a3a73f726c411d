/*
 * Holds the data to be signed in two forms, the encoded digest bytes and the parsed digest object,
 * and fills both at construction: one constructor parses the bytes, the other encodes the digest.
 */
package de.obvara.security.app.signature;

import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;

public class ToBeSignedData implements IToBeSignedData {

	private final byte[] encodedDigest;

	private final IDigest digest;

	public static ToBeSignedData create(byte[] encodedDigest)
			throws IOException {
		return new ToBeSignedData(encodedDigest);
	}

	public static ToBeSignedData create(IDigest digest) throws IOException {
		return new ToBeSignedData(digest);
	}

	protected ToBeSignedData(byte[] encodedDigest) throws IOException {
		this.encodedDigest = encodedDigest;
		// Parsing happens here, so malformed bytes fail with an IOException at creation.
		this.digest = DigestTools.createDigest(encodedDigest);
	}

	protected ToBeSignedData(IDigest digest) throws IOException {
		this.encodedDigest = digest.getEncoded();
		this.digest = digest;
	}

	public IDigest getDigest() {
		return digest;
	}

	@Override
	public byte[] getEncodedDigest() {
		// Returns the stored array itself, not a copy.
		return encodedDigest;
	}
}
