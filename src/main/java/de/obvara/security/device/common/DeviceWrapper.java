package de.obvara.security.device.common;

import de.obvara.security.device.IDevice;

/**
 * The view of a device that device queries (script expressions) see as "device".
 */
public class DeviceWrapper {

	public static DeviceWrapper create(IDevice<?> device) {
		return new DeviceWrapper(device);
	}

	private final IDevice<?> device;

	protected DeviceWrapper(IDevice<?> device) {
		this.device = device;
	}

	public String getId() {
		return device.getId();
	}

	public String getState() {
		return String.valueOf(device.getState());
	}

	@Override
	public String toString() {
		return "device " + getId();
	}
}
