package de.obvara.security.app;

import de.obvara.security.device.IDeviceProvider;

/**
 * Describes one kind of security application a device provider offers: its type, the provider
 * and the policy for using it.
 * 
 * @param <A>
 *            the application type described
 */
public interface ISecurityApplicationDescriptor<A extends ISecurityApplication> {

	/**
	 * The provider offering the application.
	 */
	public IDeviceProvider<?> getDeviceProvider();

	/**
	 * The policy for using the application, null for none.
	 */
	public ISecurityApplicationPolicy<A> getPolicy();

	/**
	 * The application type described.
	 */
	public Class<A> getType();
}
