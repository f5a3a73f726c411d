package de.obvara.tools.crypto;

import de.obvara.tools.servicelocator.ServiceLocator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The default {@link ISecretStore}, holding secrets in memory; {@link #get()} gives the store in
 * use.
 */
public class SecretStore implements ISecretStore {

	/**
	 * The {@link ISecretStore} in use.
	 */
	public static synchronized ISecretStore get() {
		return ServiceLocator.get().get(ISecretStore.class);
	}

	private final Map<String, Secret> secrets = new ConcurrentHashMap<>();

	public SecretStore() {
		super();
	}

	@Override
	public void clearSecret(String id) {
		if (id != null) {
			secrets.remove(id);
		}
	}

	@Override
	public Secret getSecret(String id) {
		return id == null ? null : secrets.get(id);
	}

	/**
	 * A null secret clears the id.
	 */
	@Override
	public void setSecret(String id, Secret secret, boolean persistent) {
		if (id == null) {
			return;
		}
		if (secret == null) {
			secrets.remove(id);
		} else {
			secrets.put(id, secret);
		}
	}
}
