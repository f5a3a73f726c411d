package de.obvara.tools.net;

import java.net.URI;

/**
 * Supplies a URI, for example the address a service redirects back to.
 */
public interface IUriProvider {

	/**
	 * The URI, or null if there is none.
	 */
	public URI getUri();

}
