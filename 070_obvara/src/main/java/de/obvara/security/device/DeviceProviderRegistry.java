package de.obvara.security.device;

import de.obvara.security.device.common.StandardDeviceProviderRegistry;

/**
 * Global access to the current {@link IDeviceProviderRegistry}. The
 * {@link StandardDeviceProviderRegistry} used by default can be exchanged via
 * {@link #set(IDeviceProviderRegistry)}.
 * 
 */
public class DeviceProviderRegistry {

	/**
	 * A single shared instance for all callers. set replaces it without a null check, so after
	 * set(null), get returns null.
	 */
	static private IDeviceProviderRegistry ACTIVE = new StandardDeviceProviderRegistry();

	/**
	 * @return Returns the active.
	 */
	static public IDeviceProviderRegistry get() {
		return ACTIVE;
	}

	/**
	 * @param active
	 *            The active to set.
	 */
	static public void set(IDeviceProviderRegistry active) {
		ACTIVE = active;
	}

}
