package de.obvara.security.app.crypt.symmetric.common;

import java.util.List;

/**
 * The symmetric ciphers known for encrypting and decrypting content, looked up by OID or name.
 */
public interface ISymmetricCryptHandlerRegistry {

	/**
	 * All registered handlers.
	 */
	List<ISymmetricCryptHandler> getHandlers();

	/**
	 * The handler for the algorithm OID or name, null if none.
	 */
	ISymmetricCryptHandler lookupHandler(String name);

	void registerHandler(ISymmetricCryptHandler handler);

	void unregisterHandler(ISymmetricCryptHandler handler);
}
