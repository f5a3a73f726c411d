package de.obvara.security.app;

import de.obvara.security.device.IDevice;

/**
 * An application hosted by a device.
 */
public interface IApplication {

	/**
	 * The device hosting this application.
	 */
	IDevice getDevice();
}
