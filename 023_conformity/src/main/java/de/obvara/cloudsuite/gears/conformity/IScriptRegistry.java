package de.obvara.cloudsuite.gears.conformity;

import de.obvara.tools.locator.ILocator;

/**
 * Registry to lookup predefined scripts for checks.
 * 
 */
public interface IScriptRegistry {

	/**
	 * Returns the registered script locator for "policyId" or {@code null}
	 * if no script is registered.
	 * 
	 * @param policyId
	 * @return {@code ILocator} to named script or {@code null} if no script found
	 */
	public ILocator lookupScript(String policyId);

}
