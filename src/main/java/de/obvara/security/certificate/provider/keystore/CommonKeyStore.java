package de.obvara.security.certificate.provider.keystore;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

/**
 * Base of the key stores: the locator and the file types (extensions without dot) by which a
 * store's format is known.
 */
public abstract class CommonKeyStore implements IKeyStore {

	/** attribute certificates */
	public static final String[] TYPES_ATZ = { "atz" }; //$NON-NLS-1$

	/** encrypted certificate store files */
	public static final String[] TYPES_CRY = { "cry" }; //$NON-NLS-1$

	public static final String[] TYPES_JKS = { "jks", "ks" }; //$NON-NLS-1$ //$NON-NLS-2$

	public static final String[] TYPES_PEM = { "pem" }; //$NON-NLS-1$

	public static final String[] TYPES_PKCS12 = { "p12", "pfx" }; //$NON-NLS-1$ //$NON-NLS-2$

	public static final String[] TYPES_PKCS7 = { "p7b", "p7c" }; //$NON-NLS-1$ //$NON-NLS-2$

	/** single DER or PEM encoded certificates */
	public static final String[] TYPES_X509 = { "cer", "crt", "der" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	static protected boolean hasType(ILocator locator, String[] types) {
		if (locator == null) {
			return false;
		}
		String extension = LocatorTools.getExtension(locator);
		if (extension == null) {
			return false;
		}
		for (String type : types) {
			if (type.equalsIgnoreCase(extension)) {
				return true;
			}
		}
		return false;
	}

	static public boolean isATZ(ILocator locator) {
		return hasType(locator, TYPES_ATZ);
	}

	static public boolean isCER(ILocator locator) {
		return hasType(locator, TYPES_X509);
	}

	static public boolean isJKS(ILocator locator) {
		return hasType(locator, TYPES_JKS);
	}

	static public boolean isPEM(ILocator locator) {
		return hasType(locator, TYPES_PEM);
	}

	static public boolean isPKCS12(ILocator locator) {
		return hasType(locator, TYPES_PKCS12);
	}

	static public boolean isPKCS7(ILocator locator) {
		return hasType(locator, TYPES_PKCS7);
	}

	private final ILocator locator;

	protected CommonKeyStore(ILocator locator) {
		super();
		this.locator = locator;
	}

	@Override
	public ILocator getLocator() {
		return locator;
	}
}
