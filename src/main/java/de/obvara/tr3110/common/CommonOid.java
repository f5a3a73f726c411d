package de.obvara.tr3110.common;

/**
 * The object identifier roots of BSI TR-03110 (bsi-de); names for {@link CommonTools#resolveOid}.
 */
public class CommonOid {

	public static final String BSI_DE = "0.4.0.127.0.7";

	public static final String SECURITY_PROTOCOLS = "0.4.0.127.0.7.2.2";

	public static final String SECURITY_OBJECT = "0.4.0.127.0.7.3.2.1";

	public static final String ROLES = "0.4.0.127.0.7.3.1.2";

	public static final String EXTENSIONS = "0.4.0.127.0.7.3.1.3";

	public static final String AUXILIARY_DATA = "0.4.0.127.0.7.3.1.4";

	private CommonOid() {
	}
}
