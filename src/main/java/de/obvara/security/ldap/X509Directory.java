package de.obvara.security.ldap;

/**
 * The LDAP attribute names under which directories publish certificates and revocation lists
 * (RFC 4523), with and without the ";binary" option.
 */
public class X509Directory {

	public static final String ATTR_CERTIFICATE_REVOCATION_LIST = "certificateRevocationList";

	public static final String ATTR_AUTHORITY_REVOCATION_LIST = "authorityRevocationList";

	public static final String[] ATTR_CERTIFICATE_REVOCATION_LIST_ALL = {
			ATTR_CERTIFICATE_REVOCATION_LIST + ";binary", ATTR_CERTIFICATE_REVOCATION_LIST };

	public static final String[] ATTR_AUTHORITY_REVOCATION_LIST_ALL = {
			ATTR_AUTHORITY_REVOCATION_LIST + ";binary", ATTR_AUTHORITY_REVOCATION_LIST };

	private X509Directory() {
	}
}
