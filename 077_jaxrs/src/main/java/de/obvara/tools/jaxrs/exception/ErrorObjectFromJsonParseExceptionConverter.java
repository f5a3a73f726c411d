package de.obvara.tools.jaxrs.exception;

import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParseException;

import de.obvara.tools.converter.IConverter;
import de.obvara.tools.exception.ErrorObject;

/**
 * Convert a {@link JsonParseException} into an {@link ErrorObject} with an appropriate message.
 * <p>
 * Note that the message is based on information potentially on the original message (for the given exception) and the supplied location
 * (in the stream).
 * <p>
 * The returned error returns a status of 400 (bad request).
 */
public class ErrorObjectFromJsonParseExceptionConverter implements IConverter<JsonParseException, ErrorObject> {

    public Class<?> getSourceType() {
        return JsonParseException.class;
    }

    public Class<?> getTargetType() {
        return ErrorObject.class;
    }

    @Override
    public ErrorObject convert(JsonParseException exception) {
        // The original message is used so that the location is added only once, by the lines
        // below.
        StringBuilder message = new StringBuilder(exception.getOriginalMessage());

        JsonLocation location = exception.getLocation();
        // Without a location, the message is the original message alone.
        if (location != null) {
            message.append(" at ");
            location.appendOffsetDescription(message);
        }

        // The status is always 400, whatever the parser reported.
        return new ErrorObject("JsonParseError", message.toString(), 400);
    }
}
