package de.obvara.cloudsuite.gears.core.client;

import jakarta.ws.rs.client.Invocation;

/**
 * Processes each request of a {@link Protocol} before it is sent (for example to add
 * authentication headers).
 */
public interface IRequestProcessor {

	public void process(Invocation.Builder builder) throws GearsServiceException;

}
