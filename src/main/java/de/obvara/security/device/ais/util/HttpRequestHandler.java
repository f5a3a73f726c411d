package de.obvara.security.device.ais.util;

import org.slf4j.Logger;

/**
 * Sends OAuth2 requests and hands the response to a parser, tracing both; the same handler as the
 * CSC device's {@link de.obvara.security.device.csc.oauth2.HttpRequestHandler}.
 */
public class HttpRequestHandler extends
		de.obvara.security.device.csc.oauth2.HttpRequestHandler {

	public HttpRequestHandler(Logger logger) {
		super(logger);
	}
}
