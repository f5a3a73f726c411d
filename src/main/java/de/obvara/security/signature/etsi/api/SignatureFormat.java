package de.obvara.security.signature.etsi.api;

/**
 * The AdES signature format family (ETSI).
 */
public enum SignatureFormat {

	CAdES, PAdES, XAdES, JAdES;

	/**
	 * The format for a name, case ignored ("cades", "PAdES", ...), or <code>null</code>.
	 */
	public static SignatureFormat lookup(String name) {
		if (name == null) {
			return null;
		}
		for (SignatureFormat format : values()) {
			if (format.name().equalsIgnoreCase(name.trim())) {
				return format;
			}
		}
		return null;
	}
}
