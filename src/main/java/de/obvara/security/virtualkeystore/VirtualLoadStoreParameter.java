package de.obvara.security.virtualkeystore;

import java.security.KeyStore;

/**
 * Loads a {@link VirtualKeyStoreSpi} from a {@link IVirtualKeyStore}, showing the entries of one
 * type ({@link VirtualKeyStoreSpi#TYPE_ANY} for all).
 */
public class VirtualLoadStoreParameter implements KeyStore.LoadStoreParameter {

	private final IVirtualKeyStore keyStore;

	private final String type;

	public VirtualLoadStoreParameter(IVirtualKeyStore keyStore, String type) {
		super();
		this.keyStore = keyStore;
		this.type = type;
	}

	public IVirtualKeyStore getKeyStore() {
		return keyStore;
	}

	@Override
	public KeyStore.ProtectionParameter getProtectionParameter() {
		return null;
	}

	public String getType() {
		return type;
	}

}
