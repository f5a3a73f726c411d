/*
 * Keeps one "software" device provider in the public static PROVIDER, built with a single device
 * of category "". install and uninstall register or unregister that same instance with the
 * DeviceProviderRegistry singleton. Every new instance creates its own device.
 */
package de.obvara.security.device.software.device;

import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;

public class SoftwareDeviceProvider extends CommonDeviceProvider {

	public static final String TYPE_SOFTWARE = "software";

	public static SoftwareDeviceProvider PROVIDER = new SoftwareDeviceProvider();

	public static void install() {
		DeviceProviderRegistry.get().registerDeviceProvider(PROVIDER);
	}

	public static void uninstall() {
		DeviceProviderRegistry.get().unregisterDeviceProvider(PROVIDER);
	}

	/**
	 * Create a new {@link SoftwareDeviceProvider}.
	 */
	public SoftwareDeviceProvider() {
		super(TYPE_SOFTWARE);
		// Registers this provider's only device under the empty category, the key that
		// SoftwareDevice.get looks up.
		registerDevice(new SoftwareDevice(this, ""));
	}
}
