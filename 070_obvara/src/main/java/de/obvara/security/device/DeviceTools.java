package de.obvara.security.device;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

public class DeviceTools {

	/**
	 * Canonicalize a string by replacing path separators and dots with '_'.
	 * @param s
	 * @return The canonicalized string
	 */
	static public String canonicalize(String s) {
		// The regex class matches '/' and '.' only. For example, "a/b.c" becomes "a_b_c".
		return s.replaceAll("[\\/\\.]","_");
	}
	
	/**
	 * Get an {@link IDevice} instance from a named {@link IArgs} attribute.
	 * 
	 * If the attribute value is a String, it is interpreted as a path.
	 * 
	 * @param args
	 *            The {@link IArgs} instance to get the attribute from.
	 * @param argName
	 *            The attribute name
	 * @return The {@link IDevice} or null.
	 */
	static public IDevice getDevice(IArgs args, String argName) {
		// Absent yields null, an IDevice is returned as is, and a String is resolved as a path,
		// which may also yield null. Any other type raises IllegalArgumentException.
		Object candidate = args.get(argName);
		if (candidate == null) {
			return null;
		}
		if (candidate instanceof IDevice) {
			return (IDevice) candidate;
		}
		if (candidate instanceof String) {
			return lookupDevice((String) candidate);
		}
		throw new IllegalArgumentException("argument '" + argName
				+ "' not a device");
	}

	static public IDeviceProvider getDeviceProvider(IArgs args, String argName) {
		Object candidate = args.get(argName);
		if (candidate == null) {
			return null;
		}
		if (candidate instanceof IDeviceProvider) {
			return (IDeviceProvider) candidate;
		}
		if (candidate instanceof String) {
			return lookupDeviceProvider((String) candidate);
		}
		throw new IllegalArgumentException("argument '" + argName
				+ "' not a device provider");
	}
	/**
	 * Get a path like 'deviceProvider/deviceKey' for the device.
	 * 
	 * @param device
	 * @return A path like 'deviceProvider/deviceKey'
	 */
	static public String getPath(IDevice device) {
		// Always starts with the separator. For example, provider "p" and device "d" give "/p/d".
		return getPath(device.getDeviceProvider())
				+ IDevice.SEPARATOR + device.getId();
	}

	static public String getPath(IDeviceProvider deviceProvider) {
		return IDevice.SEPARATOR + deviceProvider.getId();
	}

	/**
	 * Get a path like 'deviceProvider/deviceKey/principalKey'.
	 * 
	 * @param principal
	 * @return A path like 'deviceProvider/deviceKey/principalKey
	 */
	static public String getPath(IPrincipal principal) {
		return getPath(principal.getDevice())
				+ IDevice.SEPARATOR + principal.getId();
	}

	/**
	 * Get an {@link IPrincipal} instance from a named {@link IArgs} attribute.
	 * 
	 * If the attribute value is a String, it is interpreted as a path.
	 * 
	 * @param args
	 *            The {@link IArgs} instance to get the attribute from.
	 * @param argName
	 *            The attribute name
	 * @return The {@link IPrincipal} or null.
	 */
	static public IPrincipal getPrincipal(IArgs args, String argName) {
		Object candidate = args.get(argName);
		if (candidate == null) {
			return null;
		}
		if (candidate instanceof IPrincipal) {
			return (IPrincipal) candidate;
		}
		if (candidate instanceof String) {
			return lookupPrincipal((String) candidate);
		}
		throw new IllegalArgumentException("argument '" + argName
				+ "' not a principal");
	}


	/**
	 * Get the {@link IDevice} instance from a device path.
	 * 
	 * @param devicePath
	 *            The path of the device: 'deviceProvider/deviceKey'
	 * @return The {@link IDevice} or null
	 */
	static public IDevice lookupDevice(String devicePath) {
		if (StringTools.isEmpty(devicePath)) {
			return null;
		}
		// A leading separator makes split produce an empty first token, which the offset skips.
		// "/p/d" gives ["", "p", "d"] with offset 1; "p/d" uses offset 0.
		int tokenOffset = 0;
		if (devicePath.startsWith(IDevice.SEPARATOR)) {
			tokenOffset += 1;
		}
		// The separator is escaped because split takes a regex.
		String[] tokens = devicePath.split("\\"+IDevice.SEPARATOR);
		// Needs provider and device tokens after the offset, and extra tokens are ignored. split
		// drops trailing empties, so "/p/" yields null.
		if (tokens.length <= tokenOffset + 1) {
			return null;
		}
		String deviceProviderKey = tokens[tokenOffset];
		String deviceKey = tokens[tokenOffset + 1];
		IDeviceProvider deviceProvider = DeviceProviderRegistry.get().lookupDeviceProvider(
				deviceProviderKey);
		if (deviceProvider == null) {
			return null;
		}
		return deviceProvider.lookupDevice(deviceKey);
	}

	static public IDeviceProvider lookupDeviceProvider(String path) {
		if (StringTools.isEmpty(path)) {
			return null;
		}
		int tokenOffset = 0;
		if (path.startsWith(IDevice.SEPARATOR)) {
			tokenOffset += 1;
		}
		String[] tokens = path.split("\\"+IDevice.SEPARATOR);
		// Needs at least the provider token after the offset; the rest of the path is ignored.
		if (tokens.length <= tokenOffset + 0) {
			return null;
		}
		String deviceProviderKey = tokens[tokenOffset];
		IDeviceProvider deviceProvider = DeviceProviderRegistry.get().lookupDeviceProvider(
				deviceProviderKey);
		if (deviceProvider == null) {
			return null;
		}
		return deviceProvider;
	}

	/**
	 * Get a principal from a path like
	 * 'deviceProvider/deviceKey/certificateKey'
	 * 
	 * @param principalPath
	 * @return The {@link IPrincipal} or null.
	 */
	static public IPrincipal lookupPrincipal(String principalPath) {
		if (StringTools.isEmpty(principalPath)) {
			return null;
		}
		int tokenOffset = 0;
		if (principalPath.startsWith(IDevice.SEPARATOR)) {
			tokenOffset += 1;
		}
		String[] tokens = principalPath.split("\\"+IDevice.SEPARATOR);
		// Needs provider, device and principal tokens after the offset. Each level returns null if
		// it cannot be resolved.
		if (tokens.length <= tokenOffset + 2) {
			return null;
		}
		String deviceProviderKey = tokens[tokenOffset];
		String deviceKey = tokens[tokenOffset + 1];
		String principalKey = tokens[tokenOffset + 2];
		IDeviceProvider deviceProvider = DeviceProviderRegistry.get().lookupDeviceProvider(
				deviceProviderKey);
		if (deviceProvider == null) {
			return null;
		}
		IDevice device = deviceProvider.lookupDevice(deviceKey);
		if (device == null) {
			return null;
		}
		return device.lookupPrincipal(principalKey);
	}


}
