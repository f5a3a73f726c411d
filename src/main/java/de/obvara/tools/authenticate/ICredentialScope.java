package de.obvara.tools.authenticate;

/**
 * Where a credential applies, for example a host, port, realm and scheme of an HTTP
 * authentication. A scope may leave parts open; it then matches any value there.
 */
public interface ICredentialScope {

	/**
	 * How well this and <code>scope</code> fit together: -1 when they do not, else the number of
	 * parts both name with equal values (the higher, the more specific the fit).
	 */
	public int match(ICredentialScope scope);

}
