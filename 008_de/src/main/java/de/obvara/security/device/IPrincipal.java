package de.obvara.security.device;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.notice.INoticesSupport;

/**
 * A principal of a {@link IDevice}.
 * <p>
 * A Principal is defined on a device and represents an identity.
 */
public interface IPrincipal extends IAttributeSupport, INotificationSupport,
		INoticesSupport {

	public IDevice getDevice();

	/**
	 * The id of the principal, unique within its device.
	 */
	public String getId();

	/**
	 * Takes an application name such as the IDevice APP_ constants, and can fail with a
	 * SecurityApplicationException.
	 */
	public boolean supportsApplication(String applicationName)
			throws SecurityApplicationException;

}
