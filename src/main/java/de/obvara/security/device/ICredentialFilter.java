package de.obvara.security.device;

/**
 * Selects credentials when listing the credentials of a device.
 */
public interface ICredentialFilter {

	/**
	 * true if the credential is selected.
	 */
	boolean accept(ICredential credential);
}
