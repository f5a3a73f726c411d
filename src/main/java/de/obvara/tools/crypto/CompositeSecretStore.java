package de.obvara.tools.crypto;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An {@link ISecretStore} over several stores: a lookup asks them in the order added and takes
 * the first secret found; setting and clearing go to all of them.
 */
public class CompositeSecretStore implements ISecretStore {

	private final List<ISecretStore> stores = new CopyOnWriteArrayList<>();

	public CompositeSecretStore() {
		super();
	}

	public void addSecretStore(ISecretStore store) {
		if (store != null) {
			stores.add(store);
		}
	}

	@Override
	public void clearSecret(String id) {
		for (ISecretStore store : stores) {
			store.clearSecret(id);
		}
	}

	@Override
	public Secret getSecret(String id) {
		for (ISecretStore store : stores) {
			Secret secret = store.getSecret(id);
			if (secret != null) {
				return secret;
			}
		}
		return null;
	}

	@Override
	public void setSecret(String id, Secret secret, boolean persistent) {
		for (ISecretStore store : stores) {
			store.setSecret(id, secret, persistent);
		}
	}
}
