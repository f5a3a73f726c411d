package de.obvara.security.app;

import de.obvara.security.device.IDevice;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.component.IDisposable;

/**
 * The basic interface for security operations with cryptographic devices.
 * <p>
 * This series of interfaces provides you with a set of methods for secure
 * authentication and signing / decryption operations with smart cards or
 * similar {@link IDevice}s.
 * 
 */
public interface ISecurityApplication extends IDisposable {

	/**
	 * Get a generic prompt to be used when asking for the application password.
	 * 
	 * @return The generic password prompt for activation.
	 */
	String getAuthenticationPrompt();

	/**
	 * @return The device associated with this application.
	 */
	IDevice getDevice();

	/**
	 * @return The password provider associated with this application.
	 */
	IPasswordProvider getPasswordProvider();

	/**
	 * Set a generic prompt to be used when asking for the application password.
	 * 
	 * @param password
	 *            The password prompt.
	 */
	void setAuthenticationPrompt(String password);

	/**
	 * Provide a custom password provider.
	 * 
	 * @param passwordProvider
	 *            The password provider.
	 */
	void setPasswordProvider(IPasswordProvider passwordProvider);

	/**
	 * Activate the application using a specific implementation method.
	 * 
	 * @throws SecurityApplicationException
	 *             if activation of the application fails.
	 */
	void authenticate() throws SecurityApplicationException;

	/**
	 * Explicitly de-activate the application.
	 * <p>
	 * If possible, the authentication will be reset.
	 * 
	 */
	void deauthenticate();

	/**
	 * @return Is the application still active (in a valid authentication
	 *         state).
	 */
	boolean isValid();
}
