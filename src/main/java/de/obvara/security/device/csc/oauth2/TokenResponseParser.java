package de.obvara.security.device.csc.oauth2;

import com.nimbusds.oauth2.sdk.AccessTokenResponse;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.TokenErrorResponse;
import com.nimbusds.oauth2.sdk.TokenResponse;
import com.nimbusds.oauth2.sdk.http.HTTPResponse;

/**
 * Parses token endpoint responses. Unlike the plain OAuth 2.0 parser it also accepts a success
 * answer with status 201 (Created), which some CSC services send; any other non-200 status is
 * an error response.
 */
public class TokenResponseParser {

	public static TokenResponse parse(HTTPResponse httpResponse)
			throws ParseException {
		int status = httpResponse.getStatusCode();
		if (status == HTTPResponse.SC_OK || status == HTTPResponse.SC_CREATED) {
			return AccessTokenResponse.parse(httpResponse.getContentAsJSONObject());
		}
		return TokenErrorResponse.parse(httpResponse);
	}

	private TokenResponseParser() {
	}
}
