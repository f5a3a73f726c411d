package de.obvara.security.device.software.device;

import de.obvara.security.device.common.CommonDeviceProvider;

/**
 * An provider for software-only devices.
 * 
 * This class is implemented as a singleton. The instance is held by the
 * attribute <code>PROVIDER</code>
 * 
 * A device with logical name "unique" is automatically generated.
 * 
 * 
 */
public class SoftwareDeviceProvider extends CommonDeviceProvider {

	public final static String TYPE = "software";

	/**
	 * The singleton provider instance
	 * 
	 */
	public static SoftwareDeviceProvider PROVIDER = new SoftwareDeviceProvider();

	/**
	 * The device with the logical name "unique". 
	 * 
	 */
	public final SoftwareDevice DEVICE = new SoftwareDevice(this, "unique");

	public SoftwareDeviceProvider() {
		this(TYPE);
	}

	/**
	 * a subclass may want to use the package/class name as a (long) name for this
	 * provider.
	 * 
	 * @param name
	 */
	public SoftwareDeviceProvider(String name) {
		// Field initializers such as DEVICE run right after super(name), so DEVICE exists here.
		// Every constructor path, including subclasses with long names, registers the "unique"
		// device.
		super(name);
		registerDevice(DEVICE);
	}

}
