/*
 * Adapts the credential lookup to Apache HttpClient's CredentialsProvider. getCredentials builds
 * an HttpCredentialScope from the AuthScope, with the host resolved to its canonical name where
 * possible. It asks the ICredentialProvider for that scope and maps the result to HttpClient
 * Credentials. Without a provider given, CredentialProvider.get() is consulted on every call.
 * setCredentials and clear throw UnsupportedOperationException, so credentials cannot be changed
 * through this interface.
 */
package de.obvara.tools.http.httpcomponents;

import de.obvara.tools.authenticate.CredentialProvider;
import de.obvara.tools.authenticate.ICredential;
import de.obvara.tools.authenticate.ICredentialProvider;
import de.obvara.tools.authenticate.NTCredential;
import de.obvara.tools.authenticate.UserPasswordCredential;
import de.obvara.tools.http.authenticate.HttpCredentialScope;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.params.AuthPolicy;

/**
 * A {@link CredentialsProvider} implementation that delegates to an
 * {@link ICredentialProvider}.
 * 
 */
public class CredentialCredentialsProvider implements CredentialsProvider {
	private static final Logger Log = PACKAGE.Log;

	private final ICredentialProvider credentialProvider;

	public CredentialCredentialsProvider() {
		this(null);
	}

	public CredentialCredentialsProvider(ICredentialProvider credentialProvider) {
		super();
		this.credentialProvider = credentialProvider;
	}

	public void clear() {
		throw new UnsupportedOperationException();
	}

	public ICredentialProvider getCredentialProvider() {
		// The fallback is fetched on each call rather than stored in the field.
		if (credentialProvider == null) {
			return CredentialProvider.get();
		} else {
			return credentialProvider;
		}
	}

	public Credentials getCredentials(AuthScope authscope) {
		String host = authscope.getHost();
		try {
			// An unresolvable host keeps the name taken from the AuthScope.
			InetAddress address = InetAddress.getByName(host);
			host = address.getCanonicalHostName();
		} catch (UnknownHostException e) {
			//ignore
		}
		String authScheme = authscope.getScheme();
		HttpCredentialScope scope = new HttpCredentialScope(host, authscope
				.getPort(), authscope.getRealm(), authScheme);
		ICredential credential = getCredentialProvider().getCredential(scope);
		return mapCredential(credential, authScheme);
	}

	protected Credentials mapCredential(ICredential credential,
			String authScheme) {
		Credentials result = null;
		// A missing credential leaves the result null.
		if (credential == null) {
		} else if (credential instanceof UserPasswordCredential) {
			String userName = ((UserPasswordCredential) credential).getUser();
			// The password char array is copied into a String, and a null password stays null.
			String password = ((UserPasswordCredential) credential).getPassword() == null ? null
					: new String(((UserPasswordCredential) credential)
							.getPassword());
			String workstation = ""; //$NON-NLS-1$
			String domain;
			boolean useNTCredentials;
			// An NTCredential always gives NTCredentials with its own domain. A plain
			// user/password credential gives NTCredentials with an empty domain only for the NTLM
			// scheme, compared case-insensitively. For example, scheme "ntlm" gives
			// NTCredentials(user, pw, "", ""), while "basic" gives
			// UsernamePasswordCredentials(user, pw).
			if (credential instanceof NTCredential) {
				useNTCredentials = true;
				domain = ((NTCredential) credential).getDomain();
			} else {
				useNTCredentials = AuthPolicy.NTLM.equalsIgnoreCase(authScheme);
				domain = ""; //$NON-NLS-1$
			}
			if (useNTCredentials) {
				result = new NTCredentials(userName, password, workstation,
						domain);
			} else {
				result = new UsernamePasswordCredentials(userName, password);
			}
		} else {
			// Any other credential type is logged at SEVERE and yields null.
			Log.log(Level.SEVERE, "unsupported credential '" //$NON-NLS-1$
					+ credential.getClass() + "'"); //$NON-NLS-1$
		}
		return result;
	}

	@Override
	public void setCredentials(AuthScope authscope, Credentials credentials) {
		throw new UnsupportedOperationException();
	}

}
