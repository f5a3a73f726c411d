package de.obvara.tools.authenticate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A credential store that first looks in its own store and then asks the registered providers
 * that accept the scope, in order of registration. A rejected credential is removed from its own
 * store and from the registered stores.
 */
public class CompositeCredentialProvider implements ICredentialStore {

	private final List<ICredentialProvider> providers = new CopyOnWriteArrayList<>();

	private final ThreadLocal<Boolean> removing = new ThreadLocal<>();

	private final BasicCredentialProvider store = new BasicCredentialProvider();

	public CompositeCredentialProvider() {
	}

	@Override
	public boolean acceptCredentialScope(ICredentialScope scope) {
		return true;
	}

	@Override
	public void clear() {
		store.clear();
	}

	@Override
	public ICredential getCredential(ICredentialScope scope) {
		ICredential result = store.getCredential(scope);
		if (result != null) {
			return result;
		}
		for (ICredentialProvider provider : providers) {
			if (provider != this && provider.acceptCredentialScope(scope)) {
				result = provider.getCredential(scope);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	public void registerCredentialProvider(ICredentialProvider provider) {
		if (provider != this && !providers.contains(provider)) {
			providers.add(provider);
		}
	}

	@Override
	public void removeCredential(ICredentialScope scope) {
		// a registered store may hand the removal back to the global provider, which may be this
		if (Boolean.TRUE.equals(removing.get())) {
			return;
		}
		removing.set(Boolean.TRUE);
		try {
			if (store.getCredential(scope) != null) {
				store.removeCredential(scope);
				return;
			}
			for (ICredentialProvider provider : providers) {
				if (provider instanceof ICredentialStore && provider.acceptCredentialScope(scope)
						&& provider.getCredential(scope) != null) {
					((ICredentialStore) provider).removeCredential(scope);
					return;
				}
			}
		} finally {
			removing.remove();
		}
	}

	@Override
	public void setCredential(ICredentialScope scope, ICredential credential) {
		store.setCredential(scope, credential);
	}
}
