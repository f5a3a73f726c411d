/*
 * Handles extension elements named "service" by building a CommonDevice from each and registering,
 * replacing or removing it at the device provider the device reports. Before each creation,
 * fixFactory rewrites the element so its class name is carried as the factory attribute. Elements
 * with other names go to the base adapter. A creation failure is logged at error level and yields
 * null.
 */
package de.obvara.security.processor.timestamp;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class TimestampDeviceInstaller extends ExtensionPointHandlerAdapter {

	public static final String XP_TIMESTAMPSERVICES = "com.rentatix.security.timestamp.services"; //$NON-NLS-1$
	public static final String XE_TIMESTAMPSERVICE = "service"; //$NON-NLS-1$

	private static final Logger Log = LoggerFactory
			.getLogger(TimestampDeviceInstaller.class);

	public TimestampDeviceInstaller() {
		super();
	}

	/**
	 * Builds a device from the element only to learn its provider and id, then unregisters
	 * whatever device the provider already holds under that id; the freshly built device is
	 * returned but not registered.
	 */
	@Override
	protected Object basicInstallDelete(IExtension extension, IElement element) {
		if (XE_TIMESTAMPSERVICE.equals(element.getName())) {
			try {
				fixFactory(element);
				CommonDevice device = (CommonDevice) ElementTools
						.createObject(element, CommonDevice.class,
								extension.getProvider(), Args.create());
				CommonDeviceProvider deviceProvider = (CommonDeviceProvider) device
						.getDeviceProvider();
				CommonDevice tempDevice = (CommonDevice) DeviceTools
						.lookupDevice(deviceProvider, device.getId());
				if (tempDevice != null) {
					deviceProvider.unregisterDevice(tempDevice);
				}
				return device;
			} catch (ObjectCreationException e) {
				String msg = "error installing extension"; //$NON-NLS-1$
				log(Log, Level.ERROR, extension, element, msg, e);
				return null;
			}
		} else {
			return super.basicInstallDelete(extension, element);
		}
	}

	@Override
	protected Object basicInstallInsert(IExtension extension, IElement element) {
		if (XE_TIMESTAMPSERVICE.equals(element.getName())) {
			try {
				fixFactory(element);
				CommonDevice device = (CommonDevice) ElementTools
						.createObject(element, CommonDevice.class,
								extension.getProvider(), Args.create());
				CommonDeviceProvider deviceProvider = (CommonDeviceProvider) device
						.getDeviceProvider();
				// Insert registers the new device without checking for an existing one with the
				// same id.
				deviceProvider.registerDevice(device);
				return device;
			} catch (ObjectCreationException e) {
				String msg = "error installing extension"; //$NON-NLS-1$
				log(Log, Level.ERROR, extension, element, msg, e);
				return null;
			}
		} else {
			return super.basicInstallInsert(extension, element);
		}
	}

	/**
	 * Registers the newly built device only if the provider already has one with the same id;
	 * otherwise the provider stays unchanged while the device is still returned.
	 */
	@Override
	protected Object basicInstallUpdate(IExtension extension, IElement element) {
		if (XE_TIMESTAMPSERVICE.equals(element.getName())) {
			try {
				fixFactory(element);
				CommonDevice device = (CommonDevice) ElementTools
						.createObject(element, CommonDevice.class,
								extension.getProvider(), Args.create());
				CommonDeviceProvider deviceProvider = (CommonDeviceProvider) device
						.getDeviceProvider();
				CommonDevice tempDevice = (CommonDevice) DeviceTools
						.lookupDevice(deviceProvider, device.getId());
				if (tempDevice != null) {
					deviceProvider.registerDevice(device);
				}
				return device;
			} catch (ObjectCreationException e) {
				String msg = "error installing extension"; //$NON-NLS-1$
				log(Log, Level.ERROR, extension, element, msg, e);
				return null;
			}
		} else {
			return super.basicInstallUpdate(extension, element);
		}
	}

	/**
	 * Moves the class attribute into the factory attribute and clears class, after first swapping
	 * one specific class name for the HTTP timestamp device class; a missing or empty class leaves
	 * the element untouched.
	 */
	protected void fixFactory(IElement element) {
		String className = element.attributeValue("class", null); //$NON-NLS-1$
		if (("com.rentatix.security.app.timestamp.http.HTTPTimestampService") //$NON-NLS-1$
				.equals(className)) {
			className = "de.obvara.security.device.httptimestamp.device.HttpTimestampDevice"; //$NON-NLS-1$
		}
		if (!StringTools.isEmpty(className)) {
			element.setAttributeValue("factory", className); //$NON-NLS-1$
			element.setAttributeValue("class", null); //$NON-NLS-1$
		}

	}
}
