package de.obvara.security.signature;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * For which certificates revocation information is embedded in a signature: none, the signer
 * certificate only, or all certificates of the path.
 */
public class RevocationInfoDepth extends EnumItem {

	public static final EnumMeta<RevocationInfoDepth> META = getMeta(RevocationInfoDepth.class);

	public static final RevocationInfoDepth NONE = new RevocationInfoDepth("none");

	public static final RevocationInfoDepth SIGNER = new RevocationInfoDepth("signer");

	public static final RevocationInfoDepth ALL = new RevocationInfoDepth("all");

	static {
		NONE.setDefault();
	}

	protected RevocationInfoDepth(String id) {
		super(id);
	}
}
