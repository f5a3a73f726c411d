package de.obvara.security.certificate;

/**
 * The trust base of trusted (root) certificates: the source that vouches for them (e.g. a trusted
 * list for qualified signatures). A certificate carries it as its attribute
 * {@link #ATTR_TRUSTBASE}, set by the provider that stores it.
 */
public class TrustBaseTools {

	/**
	 * The certificate attribute holding the {@link ITrustBase}.
	 */
	public static final String ATTR_TRUSTBASE = "trustBase"; //$NON-NLS-1$

	/**
	 * The trust base of a stored trusted certificate; null if none is known.
	 */
	static public ITrustBase getTrustBase(IX509Certificate certificate) {
		if (certificate == null) {
			return null;
		}
		Object value = certificate.getAttribute(ATTR_TRUSTBASE);
		return value instanceof ITrustBase ? (ITrustBase) value : null;
	}

	private TrustBaseTools() {
		super();
	}
}
