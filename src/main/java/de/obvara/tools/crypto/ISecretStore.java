package de.obvara.tools.crypto;

import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * Holds secrets (PINs, passwords) by id, for example by a certificate's unique identifier.
 */
@ServiceImplementation(SecretStore.class)
public interface ISecretStore {

	/**
	 * Forgets the secret stored under id.
	 */
	public void clearSecret(String id);

	/**
	 * The secret stored under id, or null.
	 */
	public Secret getSecret(String id);

	/**
	 * Stores secret under id. A persistent secret is also kept beyond the process by stores that
	 * can (for example in preferences); others are held in memory only.
	 */
	public void setSecret(String id, Secret secret, boolean persistent);

}
