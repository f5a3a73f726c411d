package de.obvara.tools.http.httpcomponents;

import de.obvara.tools.authenticate.CredentialProvider;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * OS independent configuration of a http client.
 * 
 */
public class SharedConfiguration implements IOSDependentConfiguration {

	/**
	 * This installs the same kind of credentials provider that StandardHttpClientFactory sets.
	 * Because isSupported is always true, this class works as the fallback.
	 */
	public void configureHttpClient(DefaultHttpClient client) {
		// retrieve all credentials from a controlled credential provider
		client.setCredentialsProvider(new CredentialCredentialsProvider(
				CredentialProvider.get()));
	}

	public boolean isSupported() {
		return true;
	}

}
