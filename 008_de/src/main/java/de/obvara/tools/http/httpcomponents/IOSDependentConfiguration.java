package de.obvara.tools.http.httpcomponents;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Specific behaviour of the shared configuration that may be configured by the
 * runtime environment in which the shared configuration is created.
 * 
 */
public interface IOSDependentConfiguration {

	/**
	 * StandardHttpClientFactory applies this last, after its own settings.
	 */
	public void configureHttpClient(DefaultHttpClient defaultHttpClient);

	public boolean isSupported();
}
