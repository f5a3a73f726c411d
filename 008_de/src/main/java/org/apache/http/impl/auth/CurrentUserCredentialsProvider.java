package org.apache.http.impl.auth;

import de.obvara.tools.authenticate.CredentialProvider;
import de.obvara.tools.authenticate.ICredential;
import de.obvara.tools.authenticate.ICredentialProvider;
import de.obvara.tools.authenticate.ICredentialScope;
import de.obvara.tools.authenticate.ICredentialStore;
import de.obvara.tools.authenticate.NTCredential;
import de.obvara.tools.http.authenticate.HttpCredentialScope;
import de.obvara.tools.system.SystemTools;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An ICredentialStore that is the source of the current user's credentials. For
 * NTLM authentication, for example, it provides an
 * {@link de.obvara.tools.authenticate.NTCredential} based on the current JVM
 * user.<br>
 * It falls back to delegating to the standard credential provider
 * {@link de.obvara.tools.authenticate.CredentialProvider} for retrieving
 * credentials.
 * 
 */
public class CurrentUserCredentialsProvider implements ICredentialStore {

	final static private Logger Log = de.obvara.tools.http.rpc.PACKAGE.Log;

	/**
	 * Scopes where the current-user NTCredential was already rejected. Lookup uses the scope's
	 * equals and hashCode; guarded by this instance's monitor.
	 */
	private final Set<ICredentialScope> failedScopes;

	public CurrentUserCredentialsProvider() {
		super();
		this.failedScopes = new HashSet<ICredentialScope>();
	}

	public boolean acceptCredentialScope(ICredentialScope scope) {
		return CredentialProvider.get().acceptCredentialScope(scope);

	}

	public void clear() {
		// Only the local failure set is guarded; the global provider is cleared outside the lock.
		synchronized (this) {
			failedScopes.clear();
		}
		ICredentialProvider credentialProvider = CredentialProvider.get();
		if (credentialProvider instanceof ICredentialStore) {
			((ICredentialStore) credentialProvider).clear();
		}
	}

	public ICredential getCredential(ICredentialScope scope) {
		synchronized (this) {
			if (scope instanceof HttpCredentialScope) {
				// Compared case-insensitively because scopes built by the authenticator carry an
				// upper-cased scheme.
				if ("ntlm".equalsIgnoreCase(((HttpCredentialScope) scope).getScheme())) {
					//
					// for NTLM authentication prefer usage of current user
					// credentials
					//
					if (SystemTools.isWindows() && !failedScopes.contains(scope)) {
						// Returned for every request on this scope until removeCredential records
						// it as failed; from then on the global provider is asked.
						Log.log(Level.FINE, "NTLM authentication use current user credentials");
						return new NTCredential("", //$NON-NLS-1$
								new char[0], "");//$NON-NLS-1$
					}
				}
			}
		}
		// Reached for non-HTTP scopes, other schemes, non-Windows hosts and scopes already marked
		// failed.
		Log.log(Level.FINE, "get fallback credentials");
		return CredentialProvider.get().getCredential(scope);
	}

	public void removeCredential(ICredentialScope scope) {
		synchronized (this) {
			if (scope instanceof HttpCredentialScope) {
				if ("ntlm".equalsIgnoreCase(((HttpCredentialScope) scope).getScheme())) {
					// remember that the current user credentials failed for
					// this scope
					if (SystemTools.isWindows()
							&& failedScopes.add(scope)) {
						// add returns false for a scope already recorded, so only the first
						// failure is logged. The global store is told to remove its credential in
						// every case.
						Log.log(Level.FINE, "NTLM authentication current user credentials failed");
					}
				}
			}
		}
		ICredentialProvider credentialProvider = CredentialProvider.get();
		if (credentialProvider instanceof ICredentialStore) {
			((ICredentialStore) credentialProvider).removeCredential(scope);
		}
	}

	/**
	 * Nothing is kept here; if the global provider is not a store, the credential is dropped.
	 */
	public void setCredential(ICredentialScope scope, ICredential credential) {
		ICredentialProvider credentialProvider = CredentialProvider.get();
		if (credentialProvider instanceof ICredentialStore) {
			((ICredentialStore) credentialProvider).setCredential(scope, credential);
		}
	}

}
