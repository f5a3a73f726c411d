package de.obvara.security.app;

import de.obvara.security.device.IDevice;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.component.IDisposable;

/**
 * Access to a security application on a {@link IDevice}. A security application
 * is one aspect of functionality that may run on a device. An application is a
 * chunk of security functionality that has an interesting name and may be
 * addressed by the users mental model. There is no one and only security
 * application running on a smartcard, so the {@link IDevice} works like a
 * multiplexer to the users perceptual space.
 * 
 * 
 */
public interface ISecurityApplication extends IDisposable {

	/**
	 * Authenticate the user of this application.
	 * 
	 * 
	 */
	public void authenticate() throws SecurityApplicationException;

	public void deauthenticate() throws SecurityApplicationException;

	/**
	 * Returns a tip how to authenticate the application.
	 * 
	 */
	public String getAuthenticationPrompt();

	public IDevice getDevice();

	/**
	 * An {@link IPasswordProvider}. This provider is obtained by the
	 * {@link #getPasswordProvider()} method and is queried whenever a password
	 * is needed for authentication etc.
	 * 
	 */
	public IPasswordProvider getPasswordProvider();

	/**
	 * Returns the effective restriction count.
	 * 
	 */
	public int getRestrictionCount();

	/**
	 * Returns the effective restriction time.
	 * 
	 */
	public int getRestrictionTime();

	public boolean isValid();

	/**
	 * Set the authentication prompt.
	 * <p>
	 * the prompt may contain expression markers %{} to influence the result.
	 * these are evaluated with a {@link TemplateEvaluator}. variables are
	 * <ul>
	 * <li>prompt.default - the default authentication prompt</li>
	 * </ul>
	 * 
	 * 
	 */
	public void setAuthenticationPrompt(String authenticationPrompt);

	/**
	 * Set the {@link IPasswordProvider}.
	 * 
	 */
	public void setPasswordProvider(IPasswordProvider passwordProvider);

	/**
	 * Set the number of signing operations allows for one logon.
	 * 
	 */
	public void setRestrictionCount(int restrictionCount);

	/**
	 * Set the number of milliseconds the logon is valid.
	 * 
	 */
	public void setRestrictionTime(int restrictionTime);

}
