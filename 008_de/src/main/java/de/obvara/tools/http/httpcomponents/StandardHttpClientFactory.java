/*
 * Creates DefaultHttpClient instances, each set up by configureHttpClient. Routes follow the JVM
 * default ProxySelector, and connect and socket timeouts are set. Proxy authentication prefers
 * NTLM, then Digest, then Basic. Credentials come from a CredentialCredentialsProvider, and a
 * CredentialCleanupResponseInterceptor discards credentials that were rejected. The OS-dependent
 * configuration is applied last, so it can override any of these settings.
 */
package de.obvara.tools.http.httpcomponents;

import de.obvara.tools.authenticate.CredentialProvider;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.auth.params.AuthPNames;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.AuthPolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * A generic default implementation for a client factory.
 * 
 */
public class StandardHttpClientFactory implements IHttpClientFactory {

	protected void configureHttpClient(DefaultHttpClient client) {
		// configure proxy backend
		ClientConnectionManager clientConnectionManager = client
				.getConnectionManager();
		SchemeRegistry schemeRegistry = clientConnectionManager
				.getSchemeRegistry();
		ProxySelectorRoutePlanner routePlanner = new ProxySelectorRoutePlanner(
				schemeRegistry, ProxySelector.getDefault());
		client.setRoutePlanner(routePlanner);
		//standard timeout values
		HttpParams httpParams = client.getParams();
		// Both timeouts are in milliseconds: 30000 ms is 30 seconds for connecting and for waiting
		// on socket data.
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		// proxy authentication scheme preference
		List<String> authpref = new ArrayList<String>();

		authpref.add(AuthPolicy.NTLM);
		authpref.add(AuthPolicy.DIGEST);
		authpref.add(AuthPolicy.BASIC);
		client.getParams().setParameter(AuthPNames.PROXY_AUTH_PREF, authpref);
		// retrieve all credentials from a controlled credential provider
		client.setCredentialsProvider(new CredentialCredentialsProvider(
				CredentialProvider.get()));
		// This interceptor only acts when the credentials provider is a
		// CredentialCredentialsProvider, as set on the previous step.
		client.addResponseInterceptor(new CredentialCleanupResponseInterceptor());
		// add OS specific configuration
		OSDependentConfigurationOutlet.get().configureHttpClient(client);
	}

	/**
	 * Each call builds and configures a new client.
	 */
	public HttpClient createHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		configureHttpClient(client);
		return client;
	}

}
