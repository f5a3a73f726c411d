package de.obvara.security.app;

import de.obvara.security.device.IDevice;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.component.IDisposable;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.event.INotificationSupport;

/**
 * A security related application.
 * 
 * The security application handles authentication/authorization and allows to
 * access signing/strong encryption etc.
 * 
 * 
 */
public interface ISecurityApplication extends IApplication, IDisposable, INotificationSupport {
	/**
	 * The argument key for the {@link IPasswordProvider}.
	 */
	String ARG_PASSWORD_PROVIDER = "passwordProvider";

	/**
	 * The argument key for the authentication prompt
	 */
	String ARG_AUTHENTICATION_PROMPT = "authenticationPrompt";

	/**
	 * Authenticate the user against the device. An authentication is usually
	 * limited in time and/or usage. After this interval a {@link ISecurityApplication}
	 * needs to be authenticated again, to be usable.
	 * 
	 * @throws SecurityApplicationException
	 *             if the user failed to authenticate.
	 */
	IConversation<Void> authenticate() throws SecurityApplicationException;

	/**
	 * Deauthenticate the user against the device. This could release allocated
	 * resources and cached data.
	 * 
	 * @throws SecurityApplicationException
	 */
	void deauthenticate() throws SecurityApplicationException;

	/**
	 * @return Returns the authentication prompt that is displayed along with a
	 *         PIN.
	 */
	String getAuthenticationPrompt();

	/**
	 * @return Returns the computing device that realizes the application.
	 */
	IDevice getDevice();

	/**
	 * @return Returns the password provider.
	 */
	public IPasswordProvider getPasswordProvider();

	/**
	 * @return Returns the limit of allowed uses of this application. Some devices
	 *         refuse to perform calls if {@link #getUseCount()} reaches this
	 *         value.
	 */
	public int getRestrictionCount();

	/**
	 * The restriction duration in seconds. Some devices check this value and
	 * refuse to perform calls if nothing has happened during this time. (e.g. by
	 * removing the card)
	 * 
	 * @return The restriction time in seconds.
	 */
	public int getRestrictionTime();

	/**
	 * The number of uses, so far.
	 * 
	 * @return Returns the number of uses, so far.
	 */
	public int getUseCount();

	/**
	 * @return Wether the object is disposed.
	 */
	public boolean isDisposed();

	/**
	 * Wether this {@link ISecurityApplication} is valid (e.g. a smartcard is still
	 * attached).
	 * 
	 * @return Wether this {@link ISecurityApplication} is valid (e.g. a smartcard is
	 *         still attached).
	 */
	public boolean isValid();

	/**
	 * Set a {@link Secret} to be used for card access. Must be called before
	 * {@link #authenticate()}.
	 * 
	 * @param pin
	 *            The secret.
	 */
	public void setAuthenticationPin(Secret pin);

	/**
	 * Set a {@code String} to be used as label for user password prompt.
	 * 
	 * @param authenticationPrompt
	 */
	public void setAuthenticationPrompt(String authenticationPrompt);

	/**
	 * Register a special {@link IPasswordProvider}. This is not the one to be used
	 * for user interaction with a service provider, but the one to be used to
	 * access the personal device
	 * 
	 * @param provider
	 *            The strategy the implementation uses to request access secrets
	 *            from the user.
	 */
	public void setPasswordProvider(IPasswordProvider provider);

	/**
	 * Set the limit of allowed uses, before this object is invalidated.
	 * 
	 * @param restrictionCount
	 *            The limit.
	 */
	public void setRestrictionCount(int restrictionCount);

	/**
	 * Set the in-activity time, after which this object is invalidated.
	 * 
	 * @param restrictionTime
	 *            The time in seconds.
	 */
	public void setRestrictionTime(int restrictionTime);

	/**
	 * Bring the application back to a state fit for the next user; nothing to do by default.
	 */
	public default void reset() {
	}
}
