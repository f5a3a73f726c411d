package de.obvara.security.tsa;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.timestamp.ITimestampRequest;
import de.obvara.security.app.timestamp.ITimestampResponse;

/**
 * A time stamping authority that answers timestamp requests.
 */
public interface ITSA {

	public ITimestampResponse createTimestamp(ITimestampRequest request) throws SecurityApplicationException;
}
