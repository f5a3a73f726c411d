/*
 * Converts a device to an IPCHandle built from the device's DeviceTools path, with the converter
 * declaring IDevice as its source type and IPCObject as its target type.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.ipc.IPCHandle;
import de.obvara.tools.ipc.IPCObject;

public class IPCObjectFromDeviceConverter implements
		IConverter<IDevice, IPCHandle> {

	public IPCHandle convert(IDevice object) throws ConversionException {
		return new IPCHandle(DeviceTools.getPath(object));
	}

	public Class<?> getSourceType() {
		return IDevice.class;
	}

	public Class<?> getTargetType() {
		return IPCObject.class;
	}

}
