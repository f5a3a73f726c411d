package de.obvara.security.device.keystore.device;

import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;

public class KeystoreDeviceProvider extends CommonDeviceProvider {

	public static final String TYPE_KEYSTORE = "keystore";
	
	/**
	 * Shared instance; install adds it to the registry and uninstall removes it.
	 */
	public static KeystoreDeviceProvider PROVIDER = new KeystoreDeviceProvider();

	
	public static void install() {
		DeviceProviderRegistry.get().registerDeviceProvider(PROVIDER);	
	}
	
	public static void uninstall() {
		DeviceProviderRegistry.get().unregisterDeviceProvider(PROVIDER);	
	}

	public KeystoreDeviceProvider() {
		super(TYPE_KEYSTORE);
		// This empty-named device is the one KeystoreDevice.get() returns.
		registerDevice(new KeystoreDevice(this, ""));
	}

	/**
	 * Creates a new device on each call, named by the locator.
	 */
	public KeystoreDevice createDevice(String locator) {
		return new KeystoreDevice(this, locator);
	}
	
}
