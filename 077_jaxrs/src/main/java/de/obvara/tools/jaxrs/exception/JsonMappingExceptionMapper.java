package de.obvara.tools.jaxrs.exception;

import com.fasterxml.jackson.databind.JsonMappingException;

import de.obvara.tools.exception.ErrorObject;

import jakarta.annotation.Priority;
import jakarta.ws.rs.ext.Provider;

/**
 * An {@link jakarta.ws.rs.ext.ExceptionMapper} for {@link JsonMappingException}.
 * <p>
 * will map to an automatic code and message.
 */
@Provider
@Priority(1)
public class JsonMappingExceptionMapper extends CommonExceptionMapper<JsonMappingException> {

    @Override
    protected ErrorObject toErrorObject(JsonMappingException e) {
        ErrorObject errorObject = super.toErrorObject(e);
        // Forces 400 over whatever status the generic conversion chose, so a mapping failure is
        // always reported as a bad request.
        errorObject.setStatus(400);
        return errorObject;
    }
}
