package de.obvara.security.device.software.device;

import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.common.CommonDevice;

/**
 * An device implementation using software-only based keys.
 * 
 */
public class SoftwareDevice extends CommonDevice<SoftwareDeviceProvider> {

	/**
	 * Adds nothing to CommonDevice; provider and name are passed on unchanged.
	 */
	public SoftwareDevice(SoftwareDeviceProvider deviceProvider, String deviceName) {
		super(deviceProvider, deviceName);
	}

	/**
	 * The "unique" device of the registered software provider; a provider is created and
	 * registered when none is.
	 */
	public static SoftwareDevice get() {
		SoftwareDeviceProvider provider = DeviceTools.lookupDeviceProvider(SoftwareDeviceProvider.class);
		if (provider == null) {
			provider = new SoftwareDeviceProvider();
			provider.init();
		}
		return DeviceTools.lookupDevice(provider, "unique");
	}
}
