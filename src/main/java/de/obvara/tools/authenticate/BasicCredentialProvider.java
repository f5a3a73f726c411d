/*
 * Keeps credentials in an insertion-ordered map keyed by scope. getCredential and removeCredential
 * both go through findScope, so they hit an equal key first and otherwise the stored scope with
 * the highest match score. setCredential writes only under the exact scope given. Every access
 * except toString holds the provider's lock.
 */
package de.obvara.tools.authenticate;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A credential store in memory. A scope asked for gets the credential of the stored scope that
 * matches it best.
 */
public class BasicCredentialProvider implements ICredentialStore {

	private final Map<ICredentialScope, ICredential> credentials = new LinkedHashMap<>();

	public BasicCredentialProvider() {
	}

	@Override
	public boolean acceptCredentialScope(ICredentialScope scope) {
		return true;
	}

	@Override
	public synchronized void clear() {
		credentials.clear();
	}

	/**
	 * The stored scope that matches <code>scope</code> best, or null.
	 */
	protected synchronized ICredentialScope findScope(ICredentialScope scope) {
		if (credentials.containsKey(scope)) {
			return scope;
		}
		ICredentialScope result = null;
		// Starting at -1 and replacing only on a strictly higher score skips stored scopes that do
		// not fit, and on a tie the earlier stored scope wins: scores 0, 2, 2 pick the second.
		int best = -1;
		for (ICredentialScope stored : credentials.keySet()) {
			int match = scope.match(stored);
			if (match > best) {
				best = match;
				result = stored;
			}
		}
		return result;
	}

	@Override
	public synchronized ICredential getCredential(ICredentialScope scope) {
		ICredentialScope stored = findScope(scope);
		return stored == null ? null : credentials.get(stored);
	}

	@Override
	public synchronized void removeCredential(ICredentialScope scope) {
		ICredentialScope stored = findScope(scope);
		if (stored != null) {
			credentials.remove(stored);
		}
	}

	@Override
	public synchronized void setCredential(ICredentialScope scope, ICredential credential) {
		if (credential == null) {
			credentials.remove(scope);
		} else {
			credentials.put(scope, credential);
		}
	}

	@Override
	public String toString() {
		return "credential store " + credentials.keySet();
	}
}
