package de.obvara.cloudsuite.gears.model.entity.principal;

import java.io.IOException;

/**
 * Looks up principals by key.
 */
public interface IPrincipalDao {

	/**
	 * The principal for <code>key</code>; <code>null</code> if there is none.
	 */
	public IPrincipal lookupItem(Object key) throws IOException;

}
