/*
 * Describes where HTTP credentials apply and ranks how well two scopes fit. match counts the
 * fields that both sides set and that agree, and returns -1 on any conflict or on a non-HTTP
 * scope. equals and hashCode compare all four fields, folding the case of host and scheme in both,
 * so equal scopes hash alike.
 */
package de.obvara.tools.http.authenticate;

import de.obvara.tools.authenticate.ICredentialScope;

import java.util.Locale;
import java.util.Objects;

/**
 * The scope of an HTTP authentication: host, port, realm and scheme. A null host, realm or scheme
 * and a negative port are open and match anything; host and scheme compare without case.
 */
public class HttpCredentialScope implements ICredentialScope {

	/**
	 * Locale.ROOT keeps case folding independent of the default locale, so equals and hashCode
	 * agree on every machine.
	 */
	static private String lower(String value) {
		return value == null ? null : value.toLowerCase(Locale.ROOT);
	}

	private final String host;

	private final int port;

	private final String realm;

	private final String scheme;

	public HttpCredentialScope(String host, int port) {
		this(host, port, null, null);
	}

	public HttpCredentialScope(String host, int port, String realm, String scheme) {
		this.host = host;
		this.port = port;
		this.realm = realm;
		this.scheme = scheme;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof HttpCredentialScope)) {
			return false;
		}
		HttpCredentialScope other = (HttpCredentialScope) obj;
		// Unlike in match, null is no wildcard here: a null host only equals another null host.
		// Realm compares with case.
		return port == other.port && Objects.equals(lower(host), lower(other.host))
				&& Objects.equals(realm, other.realm) && Objects.equals(lower(scheme), lower(other.scheme));
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getRealm() {
		return realm;
	}

	public String getScheme() {
		return scheme;
	}

	@Override
	public int hashCode() {
		return Objects.hash(lower(host), port, realm, lower(scheme));
	}

	@Override
	public int match(ICredentialScope scope) {
		if (!(scope instanceof HttpCredentialScope)) {
			return -1;
		}
		HttpCredentialScope other = (HttpCredentialScope) scope;
		int result = 0;
		// A field counts only when both sides set it. For example, host "Example" with port 80,
		// matched against host "example" with port -1 and realm "r", scores 1, since only the host
		// is set on both sides.
		if (host != null && other.host != null) {
			if (!host.equalsIgnoreCase(other.host)) {
				return -1;
			}
			result++;
		}
		if (port >= 0 && other.port >= 0) {
			if (port != other.port) {
				return -1;
			}
			result++;
		}
		if (realm != null && other.realm != null) {
			if (!realm.equals(other.realm)) {
				return -1;
			}
			result++;
		}
		if (scheme != null && other.scheme != null) {
			if (!scheme.equalsIgnoreCase(other.scheme)) {
				return -1;
			}
			result++;
		}
		return result;
	}

	@Override
	public String toString() {
		return (scheme == null ? "*" : scheme) + " " + (host == null ? "*" : host) + ":"
				+ (port < 0 ? "*" : Integer.toString(port)) + " realm " + (realm == null ? "*" : realm);
	}
}
