package de.obvara.security.device;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.notice.INoticesSupport;
import de.obvara.tools.reflect.InvocableMethod;

/**
 * A credential for authentication within a security device.
 * 
 */
public interface ICredential extends IAttributeSupport,
		INotificationSupport, INoticesSupport {

	/**
	 * The device this credential belongs to.
	 * 
	 * @return A IDevice.
	 */
	public IDevice<?> getDevice();

	/**
	 * The identifier, unique within this device.
	 * 
	 * @return A String.
	 */
	public String getId();

	/**
	 * A display label.
	 * 
	 * @return A String.
	 */
	@InvocableMethod
	public String getLabel();

	/**
	 * A display name.
	 * 
	 * @return A String.
	 */
	@InvocableMethod
	public String getName();

	/**
	 * The credential this one can be reset by.
	 * 
	 * @return The {@link ICredential} that can reset this one.
	 */
	public ICredential getResettingCredential();

	/**
	 * The minimum number of retries configured for this credential. This
	 * property is advisory as a device manager may enforce a different number
	 * of retries for any credential.
	 * 
	 * @return A number for defining the minimum retries left before locking.
	 *         Depending on the underlying device, not providing a value
	 *         indicates that the actual device does not apply a retry counter
	 *         to the credential (or does not report it).
	 */
	public int getRetries();

	/**
	 * <code>true</code> if the credential is able to access a sensitive
	 * resource.
	 * 
	 * @return <code>true</code> if the credential is able to access a sensitive
	 *         resoures.
	 */
	public boolean isActive();

	/**
	 * <code>true</code> if a new value of the credential can be set. If
	 * changeable is <code>false</code>, the credential is usually set at
	 * creation time of the device and can no longer be modified.
	 * 
	 * @return <code>true</code> if the credential is changeable
	 */
	@InvocableMethod
	public boolean isChangeable();

	/**
	 * If <code>true</code>, the initial value may be set to any (device
	 * dependent) string.
	 * 
	 * @return <code>true</code> if the credential is initializable
	 */
	@InvocableMethod
	public boolean isInitializable();

	/**
	 * If <code>true</code>, the value may be resettable to its initial state.
	 * 
	 * @return <code>true</code> if the credential is resettable
	 */
	@InvocableMethod
	public boolean isResettable();

	/**
	 * If <code>true</code>, a value may be supplied for testing.
	 * 
	 * @return <code>true</code> if the credential is verifiable
	 */
	public boolean isVerifiable();
}
