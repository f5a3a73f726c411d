package de.obvara.security.app.timestamp;

import de.obvara.security.timestamp.ITimestampToken;

import java.io.IOException;

/**
 * The answer to an {@link ITimestampRequest}.
 */
public interface ITimestampResponse {

	/**
	 * The timestamp token, or <code>null</code> if none was granted.
	 */
	public ITimestampToken getTimestamp() throws IOException;
}
