package de.obvara.security.device.software.device;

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

}
