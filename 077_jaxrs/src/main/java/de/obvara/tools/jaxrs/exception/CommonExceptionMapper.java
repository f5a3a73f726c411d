package de.obvara.tools.jaxrs.exception;

import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.exception.ErrorObject;
import de.obvara.tools.exception.ExceptionTools;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ExceptionMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link ExceptionMapper} base implementation with common options.
 *
 * @param <E>
 *            the mapped exception type
 */
public abstract class CommonExceptionMapper<E extends Throwable> implements ExceptionMapper<E> {

	private static final Logger Log = LoggerFactory.getLogger(CommonExceptionMapper.class);

	static {
		// Loading a mapper registers the error object converters that toErrorObject looks up.
		ConverterRegistry.get().registerConverter(new ErrorObjectFromJsonParseExceptionConverter());
		ConverterRegistry.get().registerConverter(new ErrorObjectFromJsonMappingExceptionConverter());
		ConverterRegistry.get().registerConverter(new ErrorObjectFromWebApplicationExceptionConverter());
	}

	protected Response basicToResponse(E exception) {
		return createResponse(toErrorObject(exception));
	}

	/**
	 * Create a response based on an {@code errorObject}.
	 *
	 * @param errorObject
	 *            the error object
	 *
	 * @return a {@link Response} based on an {@code errorObject}
	 */
	protected Response createResponse(ErrorObject errorObject) {
		ResponseError response = new ResponseError();
		DtoError error = toErrorDetail(errorObject);
		response.setError(error);
		// The HTTP status comes from the error object. The body is always JSON and carries only
		// the code and the message.
		return Response.status(errorObject.getStatus()).type("application/json").entity(response).build();
	}

	/**
	 * Create and return a {@link DtoError} from an {@code errorObject}.
	 *
	 * @param errorObject
	 *            the error object
	 *
	 * @return a {@link DtoError} from an {@code errorObject}
	 */
	protected DtoError toErrorDetail(ErrorObject errorObject) {
		DtoError detail = new DtoError();
		detail.setCode(errorObject.getCode());
		detail.setMessage(errorObject.getMessage());
		return detail;
	}

	/**
	 * Return the {@link ErrorObject} for this exception.
	 *
	 * @param e
	 *            the exception
	 *
	 * @return the {@link ErrorObject} for this exception
	 */
	protected ErrorObject toErrorObject(E e) {
		return ErrorObject.create(ExceptionTools.unwrap(e));
	}

	@Override
	public final Response toResponse(E exception) {
		// Every mapped exception is logged at warn level with its stack trace. The method is
		// final, so subclasses adjust the result through toErrorObject, toErrorDetail or
		// createResponse.
		Log.warn(exception.getMessage(), exception);
		return basicToResponse(exception);
	}

}
