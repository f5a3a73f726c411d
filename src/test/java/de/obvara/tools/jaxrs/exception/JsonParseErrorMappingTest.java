/*
 * Checks how Jackson exceptions become HTTP errors. ErrorObjectFromJsonParseExceptionConverter
 * builds an ErrorObject with status 400, code "JsonParseError" and the parser's original message
 * followed by " at " and a location. JsonParseExceptionMapper wraps that in a ResponseError sent
 * as application/json. A type mismatch raises JsonMappingException instead, which
 * JsonMappingExceptionMapper answers with code "JsonMappingError".
 */
package de.obvara.tools.jaxrs.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.tools.exception.ErrorObject;

import jakarta.ws.rs.core.Response;

import org.junit.jupiter.api.Test;

/**
 * Malformed JSON in a request is answered with 400 and a JSON error body.
 */
class JsonParseErrorMappingTest {

	@Test
	void malformedJsonBecomesBadRequest() {
		// The bad literal "tru" fails in the parser itself, hence JsonParseException.
		JsonParseException e = assertThrows(JsonParseException.class,
				() -> new ObjectMapper().readTree("{\"a\": tru}")); //$NON-NLS-1$

		ErrorObject error = new ErrorObjectFromJsonParseExceptionConverter().convert(e);
		assertEquals(400, error.getStatus());
		assertEquals("JsonParseError", error.getCode()); //$NON-NLS-1$
		assertTrue(error.getMessage().startsWith(e.getOriginalMessage() + " at "), error.getMessage()); //$NON-NLS-1$

		Response response = new JsonParseExceptionMapper().toResponse(e);
		assertEquals(400, response.getStatus());
		assertEquals("application/json", response.getMediaType().toString()); //$NON-NLS-1$
		assertEquals("JsonParseError", ((ResponseError) response.getEntity()).getError().getCode()); //$NON-NLS-1$
	}

	@Test
	void mistypedJsonCarriesTheConvertersCode() {
		JsonMappingException e = assertThrows(JsonMappingException.class,
				() -> new ObjectMapper().readValue("\"x\"", Integer.class)); //$NON-NLS-1$

		Response response = new JsonMappingExceptionMapper().toResponse(e);
		assertEquals(400, response.getStatus());
		assertEquals("JsonMappingError", ((ResponseError) response.getEntity()).getError().getCode()); //$NON-NLS-1$
	}
}
