package de.obvara.tools.http.httpcomponents;

import org.apache.http.client.HttpClient;

/**
 * Factory for client http objects.
 * 
 */
public interface IHttpClientFactory {

	/**
	 * Get a new configured HttpClient.
	 */
	public HttpClient createHttpClient();
}
