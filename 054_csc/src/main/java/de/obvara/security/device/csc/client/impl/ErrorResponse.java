/*
 * Error body, read by WebApplicationExceptions to build exception messages.
 */
package de.obvara.security.device.csc.client.impl;

import com.fasterxml.jackson.annotation.JsonProperty;

public record ErrorResponse(
        @JsonProperty("error")
        String error,
        @JsonProperty("error_description")
        String errorDescription) {}
