package de.obvara.tools.license;

/**
 * Something whose use depends on a licence and that can tell the current licence state.
 */
public interface ILicenseStateSupport {

	public EnumLicenseState getLicenseState();

}
