package de.obvara.security.device;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.notice.INoticesSupport;

/**
 * A credential on a {@link IDevice}.
 * <p>
 * A Credential represents a secret feature that can be challenged and
 * verified.
 * <p>
 * A Credential can be implemented for different concrete types of Credentials,
 * i.e. a PIN, an Administration Password or a biometrical feature, whatever.
 * The capabilities {@link #isVerifiable()}, {@link #isChangeable()},... tell
 * which operations are supported.
 */
public interface ICredential extends IAttributeSupport, INotificationSupport,
		INoticesSupport {

	/**
	 * @return The {@link IDevice} owning the credential
	 */
	public IDevice getDevice();

	/**
	 * @return A {@link String} label that is suited to display this credential
	 *         to an end user
	 */
	public String getLabel();

	/**
	 * @return A {@link String} representation of the credentials internal
	 *         environment wise unique name
	 */
	public String getName();

	/**
	 * @return The {@link ICredential} in the resetting state.
	 */
	ICredential getResettingCredential();

	/**
	 * @return The number of retries.
	 */
	public int getRetries();

	/**
	 * Capability flags. Each one reports whether the matching operation is supported for this
	 * credential, so operations beyond the accessors here depend on them.
	 */
	public boolean isChangeable();

	public boolean isInitializable();

	public boolean isResettable();

	public boolean isVerifiable();

}
