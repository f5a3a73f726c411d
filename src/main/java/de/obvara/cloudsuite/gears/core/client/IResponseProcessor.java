package de.obvara.cloudsuite.gears.core.client;

import jakarta.ws.rs.core.Response;

/**
 * Processes each response of a {@link Protocol} before it is evaluated; returns the response to
 * go on with.
 */
public interface IResponseProcessor {

	public Response process(Response response) throws GearsServiceException;

}
