/*
 * Response interceptor that discards a stored credential once it has been rejected. It acts only
 * when the context's credentials provider is a CredentialCredentialsProvider and the status is 401
 * or 407. It then reads the matching AuthState and host from the HttpContext. If that auth scheme
 * had already completed, the credential for the scope (canonical host, port, realm, scheme name)
 * is removed when the provider is an ICredentialStore. If the provider still returns a credential
 * for the scope, the AuthState is reset.
 */
package de.obvara.tools.http.httpcomponents;

import de.obvara.tools.authenticate.ICredentialProvider;
import de.obvara.tools.authenticate.ICredentialStore;
import de.obvara.tools.http.authenticate.HttpCredentialScope;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthState;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * On an authentication challenge after a completed authentication, removes the
 * credential for the scope from the credential store and resets the auth state
 * if a credential is still available.
 * 
 */
public class CredentialCleanupResponseInterceptor implements
		HttpResponseInterceptor {

	private static final Logger Log = PACKAGE.Log;

	public void process(final HttpResponse response, final HttpContext context)
			throws HttpException, IOException {
		CredentialsProvider credentialsProvider = (CredentialsProvider) context
				.getAttribute(ClientContext.CREDS_PROVIDER);
		if (!(credentialsProvider instanceof CredentialCredentialsProvider)) {
			return;
		}
		ICredentialProvider credentialProvider = ((CredentialCredentialsProvider) credentialsProvider)
				.getCredentialProvider();
		//
		StatusLine status = response.getStatusLine();
		String stateAttr;
		String hostAttr;
		// A 401 selects the target auth state and target host, and a 407 selects the proxy ones.
		// Any other status returns without touching anything.
		switch (status.getStatusCode()) {
		case HttpStatus.SC_UNAUTHORIZED:
			stateAttr = ClientContext.TARGET_AUTH_STATE;
			hostAttr = ExecutionContext.HTTP_TARGET_HOST;
			break;
		case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
			stateAttr = ClientContext.PROXY_AUTH_STATE;
			hostAttr = ExecutionContext.HTTP_PROXY_HOST;
			break;
		default:
			return;
		}

		if (Log.isLoggable(Level.FINEST)) {
			Log.log(Level.FINEST, "Authentication requested. "//$NON-NLS-1$
					+ "stateAttr:'" + stateAttr + "', " //$NON-NLS-1$ //$NON-NLS-2$
					+ "hostAttr:'" + hostAttr + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		//do we have a scope?
		AuthState authState = (AuthState) context.getAttribute(stateAttr);
		AuthScheme authScheme = authState.getAuthScheme();
		// Without a completed scheme, no credential has been used yet, so nothing is removed or
		// reset.
		if (authScheme == null || !authScheme.isComplete()) {
			// no completed authentication
			return;
		}
		HttpHost targetHost = (HttpHost) context.getAttribute(hostAttr);
		String host = null;
		// The host is resolved to its canonical name, as
		// CredentialCredentialsProvider.getCredentials also does, so the scope built here can
		// match the one used for the lookup. If resolution fails, the plain host name is used.
		try {
			InetAddress address = InetAddress.getByName(targetHost
					.getHostName());
			host = address.getCanonicalHostName();
		} catch (UnknownHostException e) {
			host = targetHost.getHostName();
		}
		HttpCredentialScope scope = new HttpCredentialScope(host, targetHost
				.getPort(), authScheme.getRealm(), authScheme.getSchemeName());
		if (Log.isLoggable(Level.FINEST)) {
			Log.log(Level.FINEST, "Request authentication for " + scope); //$NON-NLS-1$
		}
		//
		if (credentialProvider instanceof ICredentialStore) {
			((ICredentialStore) credentialProvider).removeCredential(scope);
		}
		//
		if (credentialProvider.getCredential(scope) != null) {
			// a credential is still available, reset the auth state
			authState.reset();
		}
	}
}
