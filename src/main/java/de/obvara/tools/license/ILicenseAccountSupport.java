package de.obvara.tools.license;

/**
 * Something whose use is counted on a licence account.
 */
public interface ILicenseAccountSupport {

	/**
	 * The account each use is withdrawn from, or null when use is not counted.
	 */
	public ILicenseAccount getLicenseAccount();

}
