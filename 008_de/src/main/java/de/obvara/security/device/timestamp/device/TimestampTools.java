/*
 * Resolves a timestamp hint into a device, and from that device into a timestamp creator.
 * createTimestampDevice accepts null, a device, creation args or any value convertible to a
 * String. A String is treated as a device name and looked up on the shared
 * TimestampDeviceProvider.PROVIDER. createTimestampCreator builds on that resolution and asks the
 * resulting device for an ITimestampCreator application.
 */
package de.obvara.security.device.timestamp.device;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class TimestampTools {

	private static IDevice lookupTimestampDevice(String timestampDeviceName)
			throws SecurityApplicationException {
		return lookupTimestampDevice(timestampDeviceName,
				TimestampDeviceProvider.PROVIDER);
	}

	@SuppressWarnings("unchecked")
	private static IDevice lookupTimestampDevice(String timestampDeviceName,
			IDeviceProvider<?> deviceProvider) throws SecurityApplicationException {
		// TODO this cast is technical debt
		CommonDevice timestampDevice = ((CommonDeviceProvider) deviceProvider)
				.lookupDevice(timestampDeviceName);
		// An unknown name raises an unchecked IllegalArgumentException, which the catch blocks in
		// createTimestampDevice do not wrap, so callers receive it directly.
		if (timestampDevice == null) {
			throw new IllegalArgumentException("No such timestamp service: "
					+ timestampDeviceName);
		}
		return timestampDevice;
	}

	public static ITimestampCreator createTimestampCreator(Object timestampHint)
			throws ObjectCreationException {
		IDevice timestampDevice = createTimestampDevice(timestampHint);
		// A null hint yields no device and hence no creator, rather than an error.
		if (timestampDevice == null) {
			return null;
		}
		try {
			// The application is requested by interface name with empty args, and the result is
			// cast, so the device must return an ITimestampCreator.
			return (ITimestampCreator) timestampDevice.createApplication(
					ITimestampCreator.class.getName(), Args.create());
		} catch (SecurityApplicationException e) {
			throw new ObjectCreationException(e);
		}
	}

	public static IDevice createTimestampDevice(Object timestampHint)
			throws ObjectCreationException {
		if (timestampHint == null) {
			return null;
		} else if (timestampHint instanceof IDevice) {
			return (IDevice) timestampHint;
		} else if (timestampHint instanceof IArgs) {
			// TODO this cast is technical debt of InstanceSpec
			return (IDevice) InstanceSpec.createFromArgs((IArgs) timestampHint)
					.createInstance();
		}
		try {
			// Every remaining hint is turned into a device name by the converter registry; a
			// conversion failure is wrapped as ObjectCreationException, just like a
			// SecurityApplicationException from the lookup.
			String name = (String) ConverterRegistry.get().convert(timestampHint, String.class);
			return lookupTimestampDevice(name);
		} catch (ConversionException e) {
			throw new ObjectCreationException(e);
		} catch (SecurityApplicationException e) {
			throw new ObjectCreationException(e);
		}
	}
}
