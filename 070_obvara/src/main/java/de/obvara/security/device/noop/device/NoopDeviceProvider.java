/*
 * Keeps one "noop" device provider in the public static PROVIDER, built with a single device of
 * category "". install and uninstall add or remove that shared instance in the
 * DeviceProviderRegistry singleton.
 */
package de.obvara.security.device.noop.device;

import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;

public class NoopDeviceProvider extends CommonDeviceProvider {

	public static final String TYPE_NOOP = "noop";

	public static NoopDeviceProvider PROVIDER = new NoopDeviceProvider();

	public static void install() {
		DeviceProviderRegistry.get().registerDeviceProvider(PROVIDER);
	}

	public static void uninstall() {
		DeviceProviderRegistry.get().unregisterDeviceProvider(PROVIDER);
	}

	/**
	 * Create a new {@link NoopDeviceProvider}.
	 */
	public NoopDeviceProvider() {
		super(TYPE_NOOP);
		// Each new provider registers its own NoopDevice under the empty category, so every
		// instance has a device.
		registerDevice(new NoopDevice(this, ""));
	}
}
