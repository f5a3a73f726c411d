package de.obvara.security.privatekey;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.authenticate.IPasswordProvider;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;

/**
 * A wrapper providing a (singleton) access to an global configured
 * {@link IPrivateKeyProvider} configured (see
 * {@link PrivateKeyProvider#set(IPrivateKeyProvider)}.
 * 
 */
public class PrivateKeyProvider {

	/**
	 * Access is not synchronized, so concurrent first calls to get may each create their own
	 * fallback.
	 */
	private static IPrivateKeyProvider ACTIVE;

	/**
	 * Return the configured implementation.
	 * 
	 * @return The active implementation.
	 */
	public static IPrivateKeyProvider get() {
		// get never returns null. After set(null), the next get installs a new fallback.
		if (ACTIVE == null) {
			ACTIVE = new NullPrivateKeyProvider();
		}
		return ACTIVE;
	}

	/**
	 * Set the implementation globally
	 * 
	 * @param active
	 */
	public static void set(final IPrivateKeyProvider active) {
		ACTIVE = active;
	}

	/**
	 * The fallback reports no key for any certificate and returns null keys, so lookups through it
	 * never succeed.
	 */
	private static class NullPrivateKeyProvider implements IPrivateKeyProvider {

		public PrivateKey getPrivateKey(final IX509PublicKeyCertificate certificate,
				final IPasswordProvider passwordProvider) throws UnrecoverableKeyException,
				IOException {
			return null;
		}

		public String getProviderName() {
			return "BC";
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see de.obvara.security.privatekey.IPrivateKeyProvider#hasPrivateKey
		 * (de.obvara.security.certificate.IX509PublicKeyCertificate)
		 */
		public boolean hasPrivateKey(final IX509PublicKeyCertificate certificate) {
			return false;
		}

	}

}
