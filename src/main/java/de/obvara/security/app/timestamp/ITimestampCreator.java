/*
 * Contract for turning a request into a timestamp response; the response may hold no token, and
 * failures surface as SecurityApplicationException.
 */
package de.obvara.security.app.timestamp;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;

/**
 * A security application that creates timestamps.
 */
public interface ITimestampCreator extends ISecurityApplication {

	public ITimestampResponse createTimestamp(ITimestampRequest request) throws SecurityApplicationException;
}
