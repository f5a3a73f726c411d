package de.obvara.tools.jaxrs.exception;

import com.fasterxml.jackson.core.JsonParseException;

import de.obvara.tools.exception.ErrorObject;

import jakarta.annotation.Priority;
import jakarta.ws.rs.ext.Provider;

/**
 * An {@link jakarta.ws.rs.ext.ExceptionMapper} for {@link JsonParseException}.
 * <p>
 * will map to an automatic code and message.
 */
@Provider
@Priority(1)
public class JsonParseExceptionMapper extends CommonExceptionMapper<JsonParseException> {

    @Override
    protected ErrorObject toErrorObject(JsonParseException e) {
        ErrorObject errorObject = super.toErrorObject(e);
        // Forces 400 over whatever status the generic conversion chose, so malformed JSON is
        // always reported as a bad request.
        errorObject.setStatus(400);
        return errorObject;
    }
}
