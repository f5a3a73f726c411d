package de.obvara.security.device;

import de.obvara.security.app.ISecurityApplicationDescriptor;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.notice.INoticesSupport;

import java.util.Collections;
import java.util.Iterator;

/**
 * A {@link IDeviceProvider} provides access to a number of related
 * {@link IDevice}s.
 * <p>
 * Different implementations of a device provider (i.e. PKCS#11, MsCAPI) shall
 * implement this interface to provide unique access to different device types.
 */
public interface IDeviceProvider<T extends IDevice> extends IAttributeSupport,
		INotificationSupport, INoticesSupport {

	/**
	 * This is a plain String key, unlike IDevice.ATTR_STATE, which is an Attribute.
	 */
	public static final String ATTR_DEVICES = "devices";

	/**
	 * @return A {@link String} representation of the provider internal
	 *         environment wise unique name
	 */
	String getId();

	/**
	 * Typed by T, so a provider lists its own device subtype rather than plain IDevice.
	 */
	public Iterator<T> listDevices(IDeviceFilter filter);

	/**
	 * The descriptors of the security applications the provider's devices offer; none by default.
	 */
	public default Iterator<ISecurityApplicationDescriptor> listSecurityApplicationDescriptors() {
		return Collections.emptyIterator();
	}

}
