package de.obvara.tools.jaxrs.exception;

import de.obvara.tools.exception.CommonErrorObjectFromThrowableConverter;

import jakarta.ws.rs.WebApplicationException;

/**
 * Converter for {@link WebApplicationException}.
 * <p>
 * It converts the {@link WebApplicationException} using the inner {@link WebApplicationException#getResponse() response}.
 *
 * @see WebApplicationException#getResponse()
 * @see jakarta.ws.rs.core.Response#getStatus()
 */
public class ErrorObjectFromWebApplicationExceptionConverter
		extends CommonErrorObjectFromThrowableConverter {

	public Class<WebApplicationException> getSourceType() {
		return WebApplicationException.class;
	}

	protected int getStatus(Throwable e) {
		// The status is taken from the response carried by the exception, so a thrown 404 stays
		// 404. The cast relies on this converter receiving only WebApplicationException, as
		// getSourceType declares.
		return ((WebApplicationException) e).getResponse().getStatus();
	}

}
