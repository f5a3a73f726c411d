package de.obvara.cloudsuite.gears.model.entity.principal;

import java.util.List;

/**
 * A principal a flow runs for: id, name and claims.
 */
public interface IPrincipal {

	/**
	 * The claim <code>name</code>; <code>null</code> if there is none.
	 */
	public IClaim getClaim(String name);

	public List<IClaim> getClaims();

	public String getId();

	public String getName();

}
