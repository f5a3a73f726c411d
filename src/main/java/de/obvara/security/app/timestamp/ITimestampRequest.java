package de.obvara.security.app.timestamp;

import java.io.IOException;

/**
 * A request for a timestamp. The format tells how {@link #getEncoded()} is to be read.
 */
public interface ITimestampRequest {

	/**
	 * The encoded request: for format "plain" the encoded digest (DigestInfo), for "RFC3161" the DER
	 * encoded TimeStampReq.
	 */
	public byte[] getEncoded() throws IOException;

	/**
	 * "plain" or "RFC3161".
	 */
	public String getFormat();
}
