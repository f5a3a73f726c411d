package de.obvara.security.ldap;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * An LDAP URL split into server ("ldap://host:port") and base DN; the URL is built again from
 * the parts.
 */
public class LDAPAddress {

	/**
	 * Parse an "ldap://host[:port][/baseDN]" (or ldaps) URL.
	 */
	public static LDAPAddress parse(String url) throws URISyntaxException {
		if (url == null) {
			throw new URISyntaxException("null", "no LDAP URL");
		}
		int schemeEnd = url.indexOf("://");
		if (schemeEnd < 0) {
			throw new URISyntaxException(url, "no scheme");
		}
		String scheme = url.substring(0, schemeEnd).toLowerCase();
		if (!scheme.equals("ldap") && !scheme.equals("ldaps")) {
			throw new URISyntaxException(url, "not an LDAP URL");
		}
		String rest = url.substring(schemeEnd + 3);
		int slash = rest.indexOf('/');
		String hostPort = slash < 0 ? rest : rest.substring(0, slash);
		String dn = slash < 0 ? null : rest.substring(slash + 1);
		// validates host and port
		URI server = new URI(scheme + "://" + hostPort);
		LDAPAddress address = new LDAPAddress();
		address.scheme = scheme;
		address.host = server.getHost() == null ? hostPort : server.getHost();
		address.port = server.getPort();
		address.baseDN = dn == null || dn.isEmpty() ? null : dn;
		return address;
	}

	private String baseDN;

	private String host;

	private int port = -1;

	private String scheme = "ldap";

	public String getBaseDN() {
		return baseDN;
	}

	/**
	 * The URL of the address; with base DN if one is set.
	 */
	public String getUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(scheme).append("://").append(host);
		if (port >= 0) {
			sb.append(':').append(port);
		}
		if (baseDN != null) {
			sb.append('/').append(baseDN);
		}
		return sb.toString();
	}

	public void setBaseDN(String baseDN) {
		this.baseDN = baseDN;
	}

	@Override
	public String toString() {
		return getUrl();
	}
}
