/*
 * Enumerates which revocation information kinds to embed; ALL answers true to both isCRL and
 * isOCSP, so callers test each kind rather than compare items.
 */
package de.obvara.security.signature;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * Which kind of revocation information is embedded in a signature: OCSP responses, CRLs or both.
 */
public class RevocationInfoType extends EnumItem {

	public static final EnumMeta<RevocationInfoType> META = getMeta(RevocationInfoType.class);

	public static final RevocationInfoType ALL = new RevocationInfoType("all");

	public static final RevocationInfoType OCSP = new RevocationInfoType("ocsp");

	public static final RevocationInfoType CRL = new RevocationInfoType("crl");

	static {
		// Marks ALL as the enumeration's default item; ValidationDataOptions likewise falls back
		// to ALL on null.
		ALL.setDefault();
	}

	protected RevocationInfoType(String id) {
		super(id);
	}

	public boolean isCRL() {
		return this == ALL || this == CRL;
	}

	public boolean isOCSP() {
		return this == ALL || this == OCSP;
	}
}
