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

	private static SoftwareDeviceProvider Fallback;

	/**
	 * The "unique" device of the registered software provider; while none is registered, the
	 * device of a provider of its own, which is not started and not registered.
	 */
	public static synchronized SoftwareDevice get() {
		SoftwareDeviceProvider provider = DeviceTools.lookupDeviceProvider(SoftwareDeviceProvider.class);
		if (provider == null) {
			if (Fallback == null) {
				Fallback = new SoftwareDeviceProvider();
				Fallback.registerDevice(new SoftwareDevice(Fallback, "unique"));
			}
			provider = Fallback;
		}
		return DeviceTools.lookupDevice(provider, "unique");
	}
}
