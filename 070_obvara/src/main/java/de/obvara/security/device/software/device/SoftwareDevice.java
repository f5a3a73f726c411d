package de.obvara.security.device.software.device;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.common.CommonDevice;

/**
 * Provides exactly one SoftwareDevice, which is registered by SoftwareDeviceProvider.
 */
public class SoftwareDevice extends CommonDevice {

	/**
	 * Get a device instance.
	 * 
	 * @return An available device instance.
	 */
	public static IDevice get() {
		// Returns the single device that the provider's constructor registers under this same
		// category.
		return SoftwareDeviceProvider.PROVIDER.lookupDevice("");
	}

	/**
	 * Create a new {@link SoftwareDevice}
	 * 
	 * @param deviceProvider
	 *            The device provider containing this device
	 * @param category
	 *            The device category
	 */
	public SoftwareDevice(IDeviceProvider deviceProvider, String category) {
		super(deviceProvider, category);
	}

}
