package de.obvara.tools.jaxrs.exception;

import jakarta.annotation.Priority;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.Provider;

/**
 * An {@link jakarta.ws.rs.ext.ExceptionMapper} for {@link WebApplicationException} (404, 405, ...):
 * the status of its response ({@link ErrorObjectFromWebApplicationExceptionConverter}) with the
 * JSON error object, keeping the response's headers. A response that carries an entity of its own
 * stays as it is.
 */
@Provider
@Priority(1)
public class WebApplicationExceptionMapper extends CommonExceptionMapper<WebApplicationException> {

	@Override
	protected Response basicToResponse(WebApplicationException exception) {
		Response response = exception.getResponse();
		if (response.hasEntity()) {
			return response;
		}
		Response error = super.basicToResponse(exception);
		return Response.fromResponse(response).type(error.getMediaType()).entity(error.getEntity()).build();
	}
}
