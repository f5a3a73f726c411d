/*
 * Holds the process-wide IHttpClientFactory, a StandardHttpClientFactory until set replaces it.
 */
package de.obvara.tools.http.httpcomponents;

/**
 * Factory for client http objects. 
 * 
 */
public class HttpClientFactory {

	private static IHttpClientFactory ACTIVE = new StandardHttpClientFactory();

	public static IHttpClientFactory get() {
		return ACTIVE;
	}

	public static void set(IHttpClientFactory active) {
		ACTIVE = active;
	}
}
