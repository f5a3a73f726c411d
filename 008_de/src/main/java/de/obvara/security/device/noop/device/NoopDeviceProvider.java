package de.obvara.security.device.noop.device;

import de.obvara.security.device.common.CommonDeviceProvider;

public class NoopDeviceProvider extends CommonDeviceProvider {

	public final static String TYPE = "noop";

	public static final NoopDeviceProvider PROVIDER = new NoopDeviceProvider();

	public final NoopDevice DEVICE = new NoopDevice(this, "unique");

	/**
	 * This path runs the String constructor first, which also initializes DEVICE, so DEVICE is
	 * non-null when it is registered. The String constructor alone does not register DEVICE.
	 */
	public NoopDeviceProvider() {
		this(TYPE);
		registerDevice(DEVICE);
	}

	/**
	 * a subclass may want to use the package/class name as a (long) name for this
	 * provider.
	 * 
	 * @param name
	 */
	public NoopDeviceProvider(String name) {
		super(name);
	}

	public NoopDevice createDevice(String name) {
		return new NoopDevice(this, name);
	}

}
