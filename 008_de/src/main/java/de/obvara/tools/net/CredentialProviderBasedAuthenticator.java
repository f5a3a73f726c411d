/*
 * Answers JDK password requests by building an HTTP credential scope from the requesting host,
 * port, prompt and scheme, then asking the global credential provider. Creating an instance
 * installs it as the JVM default authenticator. Each answer is recorded per scope, so a second
 * request for the same scope first removes that credential from the provider, when the provider is
 * a store.
 */
package de.obvara.tools.net;

import de.obvara.tools.authenticate.BasicCredentialProvider;
import de.obvara.tools.authenticate.CredentialProvider;
import de.obvara.tools.authenticate.ICredential;
import de.obvara.tools.authenticate.ICredentialProvider;
import de.obvara.tools.authenticate.ICredentialStore;
import de.obvara.tools.authenticate.NTCredential;
import de.obvara.tools.authenticate.UserPasswordCredential;
import de.obvara.tools.http.authenticate.HttpCredentialScope;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.UnknownHostException;

/**
 * An Authenticator that delegates credential acquisition to a
 * ICredentialProvider.<br>
 * 
 */
public class CredentialProviderBasedAuthenticator extends Authenticator {

	/**
	 * Scopes answered before; a non-null entry means that earlier answer was rejected.
	 */
	private BasicCredentialProvider requested;

	public CredentialProviderBasedAuthenticator() {
		super();
		this.requested = new BasicCredentialProvider();
		// Replaces any existing JVM-wide default authenticator.
		Authenticator.setDefault(this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		String host = null;
		try {
			// Aliases of one host resolve to the same scope key; unresolvable names are kept as
			// given.
			host = InetAddress.getByName(getRequestingHost())
					.getCanonicalHostName();
		} catch (UnknownHostException e) {
			// fall back to the host name as requested
			host = getRequestingHost();
		}

		// Null stays null; e.g. "ntlm" becomes "NTLM".
		String scheme = getRequestingScheme() == null ? null
				: getRequestingScheme().toUpperCase();

		HttpCredentialScope scope = new HttpCredentialScope(
				host, 
				getRequestingPort(),
				getRequestingPrompt(), 
				scheme);
		//
		// if present, remove a credential that we know could not succeed.
		ICredential credential = requested.getCredential(scope);
		ICredentialProvider credentialProvider = CredentialProvider.get();
		if (credential != null && credentialProvider instanceof ICredentialStore) {
			((ICredentialStore) credentialProvider).removeCredential(scope);
		}
		credential = credentialProvider.getCredential(scope);
		//
		// remember that we have tried this credential, to later remove it. we
		// know it could not succeed.
		requested.setCredential(scope, credential);
		if (credential instanceof UserPasswordCredential) {
			UserPasswordCredential userPasswordCredential = (UserPasswordCredential) credential;
			String user = userPasswordCredential.getUser();
			if (userPasswordCredential instanceof NTCredential) {
				// NTLM carries the domain separately; other schemes fold it in, e.g. domain "CORP"
				// and user "jo" give "CORP/jo".
				if (!"NTLM".equalsIgnoreCase(getRequestingScheme())) {
					user = ((NTCredential) userPasswordCredential).getDomain()
							+ "/" + user;
				}
			}
			char[] password = userPasswordCredential.getPassword();
			return new PasswordAuthentication(user, password);
		}
		// Null when the provider returns null or a credential without a password.
		return null;
	}
}
