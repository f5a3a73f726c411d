package de.obvara.security.app.crypt;

import de.obvara.tools.locator.ILocator;

/**
 * The default {@link IDecryptedData}: the decrypted content behind a locator.
 */
public class DecryptedData implements IDecryptedData {

	private final ILocator locator;

	public DecryptedData(ILocator locator) {
		this.locator = locator;
	}

	@Override
	public ILocator getLocator() {
		return locator;
	}

	@Override
	public String toString() {
		return "decrypted data " + locator;
	}
}
