package de.obvara.security.crl;

import java.io.IOException;
import java.util.Collection;

/**
 * Source of CRLs for a selector; a lookup answers with a collection, possibly empty.
 */
public interface ICRLProvider {
	/**
	 * Lookup matching CRLs. Don't ever return `null` to the caller. If a local
	 * error occurs, throw a corresponding exception.
	 * 
	 * @param match
	 * @param reason
	 * @return collection of IX509CRL instances that match <code>match</code>..
	 * @throws IOException
	 */
	public Collection lookupCRLs(IX509CRLSelector match, String reason)
			throws IOException;
}
