/*
 * Sends OAuth2 SDK requests over HTTP and passes each response to the caller's parser. When trace
 * logging is on, it logs each request and its response with a shared number, such as "3> " for the
 * request and "3< " for the response, so the two can be matched in concurrent logs.
 */
package de.obvara.security.device.csc.oauth2;

import com.nimbusds.common.contenttype.ContentType;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.Request;
import com.nimbusds.oauth2.sdk.http.HTTPRequest;
import com.nimbusds.oauth2.sdk.http.HTTPResponse;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;

public class HttpRequestHandler {

	private final Logger logger;

	/**
	 * Atomic because one handler may send from several threads, and each exchange still needs its
	 * own number.
	 */
	private final AtomicInteger count;

	public HttpRequestHandler(Logger logger) {
		this.logger = logger;
		this.count = new AtomicInteger();
	}

	public <R> R send(Request request, HttpResponseParser<R> parser) throws IOException, ParseException {
		return send(request, null, parser);
	}

	public <R> R send(Request request, ContentType accept, HttpResponseParser<R> parser)
			throws IOException, ParseException {
		HTTPRequest httpRequest = request.toHTTPRequest();
		// With a null accept, the request keeps whatever Accept header toHTTPRequest set.
		if (accept != null) {
			httpRequest.setAccept(accept.toString());
		}
		int n = count.incrementAndGet();
		// The number is taken even when trace is off, but messages are formatted only when trace
		// is on.
		if (logger.isTraceEnabled()) {
			logger.trace("Sending HTTP request\n{}", formatHttpMessage(String.format("%d> ", n),
					String.format("%s %s", httpRequest.getMethod(), httpRequest.getURI()), httpRequest.getHeaderMap(),
					httpRequest.getBody()));
		}
		HTTPResponse httpResponse = httpRequest.send();
		if (logger.isTraceEnabled()) {
			logger.trace("Received HTTP response\n{}", formatHttpMessage(String.format("%d< ", n),
					httpResponse.getStatusCode(), httpResponse.getHeaderMap(), httpResponse.getBody()));
		}
		return parser.parse(httpResponse);
	}

	/**
	 * Each header line carries the prefix; a single value prints bare, several print as a list
	 * such as "[a, b]", and a null or empty list leaves just "Name: ". The body is added without a
	 * prefix.
	 */
	private String formatHttpMessage(String prefix, Object subject, Map<String, List<String>> headers, String body) {
		StringBuilder text = new StringBuilder(prefix).append(subject).append('\n');
		for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
			text.append(prefix).append(entry.getKey()).append(": ");
			List<String> values = entry.getValue();
			if (values != null && !values.isEmpty()) {
				if (values.size() == 1) {
					text.append(values.get(0));
				} else {
					text.append(values);
				}
			}
			text.append('\n');
		}
		if (body != null) {
			text.append(body).append('\n');
		}
		return text.toString();
	}

}
