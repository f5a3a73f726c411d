package de.obvara.tools.jaxrs.interceptor;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.obvara.tools.exception.ErrorObject;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.jaxrs.exception.DtoError;
import de.obvara.tools.jaxrs.exception.ResponseError;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.Provider;
import jakarta.ws.rs.ext.ReaderInterceptor;
import jakarta.ws.rs.ext.ReaderInterceptorContext;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link ReaderInterceptor} turning a failure while reading a request entity into a JSON
 * {@link ResponseError} reply.
 * <p>
 * {@link WebApplicationException}s and Jackson's {@link JsonProcessingException}s pass unchanged
 * (they have their own mappers). Any other failure becomes a {@link WebApplicationException} whose
 * response carries the {@link ErrorObject} of the cause; a status that says "internal error" is
 * replaced by 400, as the request body is what could not be read.
 */
@Provider
public class FilterExceptionInterceptor implements ReaderInterceptor {

	private static final Logger Log = LoggerFactory.getLogger(FilterExceptionInterceptor.class);

	static protected final int STATUS_BAD_REQUEST = 400;

	@Override
	public Object aroundReadFrom(ReaderInterceptorContext context) throws IOException {
		try {
			return context.proceed();
		} catch (WebApplicationException | JsonProcessingException e) {
			throw e;
		} catch (IOException | RuntimeException e) {
			Log.warn("reading request entity failed: {}", e.getMessage(), e); //$NON-NLS-1$
			throw new WebApplicationException(e, createResponse(e));
		}
	}

	/**
	 * The JSON error reply for <code>e</code>.
	 */
	protected Response createResponse(Throwable e) {
		ErrorObject errorObject = ErrorObject.create(ExceptionTools.unwrap(e));
		int status = errorObject.getStatus() >= ErrorObject.STATUS_INTERNAL_ERROR
				|| errorObject.getStatus() < STATUS_BAD_REQUEST ? STATUS_BAD_REQUEST : errorObject.getStatus();
		DtoError error = new DtoError();
		error.setCode(errorObject.getCode());
		error.setMessage(errorObject.getMessage());
		ResponseError entity = new ResponseError();
		entity.setError(error);
		return Response.status(status).type(MediaType.APPLICATION_JSON_TYPE).entity(entity).build();
	}
}
