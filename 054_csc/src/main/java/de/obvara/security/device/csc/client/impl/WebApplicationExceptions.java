/*
 * Turns a failed JAX-RS call into a CscException whose message comes from the message bundle. When
 * the reply body parses as an ErrorResponse, the message includes the error code, the description
 * if present and the HTTP status; otherwise it includes only the status.
 */
package de.obvara.security.device.csc.client.impl;

import de.obvara.security.device.csc.client.CscException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import jakarta.ws.rs.ProcessingException;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

public class WebApplicationExceptions {
    private static final IMessageBundle MESSAGES = MessageTools.getMessageBundle(WebApplicationExceptions.class);

    public static CscException toCscException(WebApplicationException exception) {
        // Try-with-resources closes the response once its status and body have been read.
        try (Response response = exception.getResponse()) {
            int httpStatus = response.getStatus();

            if (response.hasEntity()) {
                // A body that is not an ErrorResponse makes readEntity throw ProcessingException,
                // which falls through to the status-only message.
                try {
                    ErrorResponse errorResponse = response.readEntity(ErrorResponse.class);

                    String error = errorResponse.error();
                    // A missing code is replaced by a bundle placeholder, so both message forms
                    // always receive a code.
                    if (error == null) {
                        error = MESSAGES.getString("WebApplicationException.unknownErrorCode");
                    }

                    String description = errorResponse.errorDescription();
                    // Example: error "invalid_request", no description, status 400 selects
                    // messageWithErrorCode with those two values.
                    String message = description == null
                            ? MESSAGES.getString(
                                    "WebApplicationException.messageWithErrorCode",
                                    error,
                                    httpStatus)
                            : MESSAGES.getString(
                                    "WebApplicationException.messageWithErrorCodeAndDescription",
                                    error,
                                    description,
                                    httpStatus);

                    return new CscException(message, exception);
                } catch (ProcessingException ignored) {
                    /* not an error response */
                }
            }

            return new CscException(
                    MESSAGES.getString("WebApplicationException.message", httpStatus),
                    exception);
        }
    }

    /**
     * Only static use is intended, so no instances exist.
     */
    private WebApplicationExceptions() {}
}
