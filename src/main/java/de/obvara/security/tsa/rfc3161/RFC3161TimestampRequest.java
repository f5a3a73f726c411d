package de.obvara.security.tsa.rfc3161;

import de.obvara.security.app.timestamp.ITimestampRequest;

/**
 * A complete RFC 3161 TimeStampReq, sent to the TSA as it is.
 */
public class RFC3161TimestampRequest implements ITimestampRequest {

	public static final String FORMAT = "RFC3161";

	private final byte[] encoded;

	public RFC3161TimestampRequest(byte[] encoded) {
		super();
		this.encoded = encoded;
	}

	@Override
	public byte[] getEncoded() {
		return encoded;
	}

	@Override
	public String getFormat() {
		return FORMAT;
	}
}
