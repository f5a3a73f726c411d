/*
 * Holds the token given at construction and returns it unchanged; null is allowed and means no
 * timestamp was granted.
 */
package de.obvara.security.app.timestamp;

import de.obvara.security.timestamp.ITimestampToken;

/**
 * A timestamp response holding the token.
 */
public class PlainTimestampResponse implements ITimestampResponse {

	private final ITimestampToken timestamp;

	public PlainTimestampResponse(ITimestampToken timestamp) {
		super();
		this.timestamp = timestamp;
	}

	@Override
	public ITimestampToken getTimestamp() {
		return timestamp;
	}
}
