/*
 * Converts named script arguments into devices, principals and device providers. A missing
 * argument gives null, and a value of the wrong type throws IllegalArgumentException. A provider
 * argument may also be a path string, whose first segment is looked up in the shared
 * DeviceProviderRegistry.
 */
package de.obvara.security.device;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

/**
 * Helpers for script functions working on devices
 */
public class DeviceTools {

	public static IDevice getDevice(IArgs args, String name) {
		Object value = args.get(name);
		if (value == null) {
			return null;
		}
		if (value instanceof IDevice) {
			return (IDevice) value;
		}
		throw new IllegalArgumentException("argument '" + name
				+ "' not a device");
	}

	public static IDeviceProvider getDeviceProvider(IArgs args, String name) {
		return toDeviceProvider(args.get(name));
	}

	public static IPrincipal getPrincipal(IArgs args, String name) {
		Object value = args.get(name);
		if (value == null) {
			return null;
		}
		if (value instanceof IPrincipal) {
			return (IPrincipal) value;
		}
		throw new IllegalArgumentException("argument '" + name
				+ "' not a principal");
	}

	/**
	 * @param path
	 *            A device provider from the {@link IDeviceProviderRegistry}, eg
	 *            /X12345
	 * @return The device provider or null
	 */
	public static IDeviceProvider lookupDeviceProvider(String path) {
		if (StringTools.isEmpty(path)) {
			return null;
		}
		// i skips the empty first element that split yields for a leading separator; e.g.
		// "/X12345/a" splits to ["", "X12345", "a"], so the id is "X12345".
		int i = 0;
		if (path.startsWith(IDevice.SEPARATOR)) {
			i++;
		}
		String[] bits = path.split("\\" + IDevice.SEPARATOR);
		// A path made only of separators, such as "/", splits to an empty array and returns null.
		if (bits.length <= i) {
			return null;
		}
		String id = bits[i];
		return DeviceProviderRegistry.get().lookupDeviceProvider(id);
	}

	public static IDeviceProvider toDeviceProvider(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof IDeviceProvider) {
			return (IDeviceProvider) value;
		}
		if (value instanceof String) {
			return lookupDeviceProvider((String) value);
		}
		throw new IllegalArgumentException("'" + value
				+ "' not a device provider");
	}

}
