package de.obvara.security.device.csc.oauth2;

import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.http.HTTPResponse;

/**
 * Turns an HTTP response of an OAuth 2.0 server into a result; it decides itself which status
 * codes count as errors.
 * 
 * @param <R>
 *            the result type
 */
@FunctionalInterface
public interface HttpResponseParser<R> {

	R parse(HTTPResponse httpResponse) throws ParseException;
}
