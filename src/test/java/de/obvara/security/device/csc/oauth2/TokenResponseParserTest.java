/*
 * Checks that TokenResponseParser.parse turns both 200 and 201 into a success response carrying
 * the access token, and a 400 into an error response carrying the OAuth2 error code, reading the
 * JSON body in each case.
 */
package de.obvara.security.device.csc.oauth2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nimbusds.oauth2.sdk.TokenResponse;
import com.nimbusds.oauth2.sdk.http.HTTPResponse;

import org.junit.jupiter.api.Test;

class TokenResponseParserTest {

	/**
	 * The JSON content type is set so the body is read as a JSON object when parsed.
	 */
	private static HTTPResponse response(int status, String body) {
		HTTPResponse response = new HTTPResponse(status);
		response.setHeader("Content-Type", "application/json");
		response.setBody(body);
		return response;
	}

	@Test
	void createdAndOkAreSuccessOthersAreErrors() throws Exception {
		String token = "{\"access_token\":\"abc\",\"token_type\":\"Bearer\",\"expires_in\":60}";
		// Both statuses must give the same access token abc.
		for (int status : new int[] { 200, 201 }) {
			TokenResponse parsed = TokenResponseParser.parse(response(status, token));
			assertTrue(parsed.indicatesSuccess());
			assertEquals("abc", parsed.toSuccessResponse().getTokens().getAccessToken().getValue());
		}
		TokenResponse error = TokenResponseParser.parse(response(400,
				"{\"error\":\"invalid_grant\",\"error_description\":\"expired\"}"));
		assertFalse(error.indicatesSuccess());
		// The code comes from the error field; the description is not checked.
		assertEquals("invalid_grant", error.toErrorResponse().getErrorObject().getCode());
	}
}
