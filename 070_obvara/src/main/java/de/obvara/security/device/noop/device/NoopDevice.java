package de.obvara.security.device.noop.device;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.common.CommonDevice;

public class NoopDevice extends CommonDevice {

	/**
	 * A convenience accessor
	 * 
	 * @return An available device instance.
	 */
	public static IDevice get() {
		// Returns the single device that the provider's constructor registers under this same
		// category.
		return NoopDeviceProvider.PROVIDER.lookupDevice("");
	}

	/**
	 * Create a new {@link NoopDevice}
	 * 
	 * @param deviceProvider
	 *            The device provider containing this device
	 * @param category
	 *            The device category
	 */
	public NoopDevice(IDeviceProvider deviceProvider, String category) {
		// Only forwards to the common device; this class adds no behaviour of its own.
		super(deviceProvider, category);
	}

}
