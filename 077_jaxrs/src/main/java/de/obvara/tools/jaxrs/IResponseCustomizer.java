package de.obvara.tools.jaxrs;

import jakarta.ws.rs.core.Response;

/**
 * An interface for services able to extend/adapt "normal" JAXRS responses.
 * <p>
 * Using the service locator framework, everybody can plug his additional
 * transformations into the response pipeline.
 * 
 */
public interface IResponseCustomizer {

	/**
	 * Implementations change the given builder in place. With no return value, a different builder
	 * cannot be substituted.
	 */
	public void customize(Response.ResponseBuilder response);

}
