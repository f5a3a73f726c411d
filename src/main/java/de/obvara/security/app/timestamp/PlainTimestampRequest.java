/*
 * Wraps a single digest as a timestamp request in the "plain" format. Its encoding is the digest's
 * own encoding, and IDigestSupport also exposes the digest itself, so the creator picks the
 * protocol details.
 */
package de.obvara.security.app.timestamp;

import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigestSupport;

import java.io.IOException;

/**
 * A timestamp request for a digest; the creator chooses the protocol details.
 */
public class PlainTimestampRequest implements ITimestampRequest, IDigestSupport {

	public static final String FORMAT = "plain";

	private final IDigest digest;

	public PlainTimestampRequest(IDigest digest) {
		super();
		this.digest = digest;
	}

	@Override
	public IDigest getDigest() {
		return digest;
	}

	@Override
	public byte[] getEncoded() throws IOException {
		return digest.getEncoded();
	}

	@Override
	public String getFormat() {
		return FORMAT;
	}
}
