package de.obvara.security.device.timestamp.device;

import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.tools.functor.Args;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Tools that ease the usage of "virtual" devices
 * 
 */
public class TimestampTools {

	/**
	 * @param object
	 *            The object holding information about the virtual card (or
	 *            {@link null})
	 * @return An application that can perform timestamping for that device.
	 * @throws ObjectCreationException
	 */
	public static ITimestampCreator createTimestampCreator(Object object)
			throws ObjectCreationException {
		IDevice device = createTimestampDevice(object);
		// Returns null when no device resolves for the object, so callers must check for null.
		if (device == null) {
			return null;
		}
		// The application is requested by the ITimestampCreator class name with empty args. The
		// cast assumes the device yields that type.
		return (ITimestampCreator) device.createApplication(
				ITimestampCreator.class.getName(), Args.create());
	}

	/**
	 * @param object
	 *            The object holding information about the virtual card (or
	 *            {@link null})
	 * @return A virtual card device which can be used for timestamping.
	 * @throws ObjectCreationException
	 */
	public static IDevice createTimestampDevice(Object object)
			throws ObjectCreationException {
		// Resolution goes through DeviceTools and is scoped to the virtual timestamp provider.
		return DeviceTools.toDevice(VirtualTimestampDeviceProvider.class,
				object);
	}
}
