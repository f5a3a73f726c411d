package de.obvara.cloudsuite.gears.conformity;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

/**
 * API to execute a script on a signature validation report.
 * 
 */
public interface IConformityChecker {

	/**
	 * Executes the script at {@code locator} on {@code report} with
	 * available context {@code contextParameters}.
	 * 
	 * @throws ConformityCheckerException
	 */
	public Object check(ILocator locator, IArgs contextParameters, ISVAReportModel report)
			throws ConformityCheckerException;

	/**
	 * Looks up script 'named' {@code conformityScript} within the configured
	 * scripts and executes it on {@code report}
	 * with available context {@code contextParameters}.
	 * 
	 * @throws ConformityCheckerException
	 */
	public Object check(String conformityScript, IArgs contextParameters, ISVAReportModel report)
			throws ConformityCheckerException;

}
