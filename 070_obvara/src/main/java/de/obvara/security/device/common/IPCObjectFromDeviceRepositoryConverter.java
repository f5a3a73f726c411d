/*
 * Turns a device provider into an IPCHandle built from the path that DeviceTools.getPath gives for
 * it. It declares IDeviceProvider as its source type and IPCObject as its target type.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.ipc.IPCHandle;
import de.obvara.tools.ipc.IPCObject;

public class IPCObjectFromDeviceRepositoryConverter implements IConverter<IDeviceProvider, IPCHandle> {

	public IPCHandle convert(IDeviceProvider source) throws ConversionException {
		return new IPCHandle(DeviceTools.getPath(source));
	}

	public Class<?> getSourceType() {
		return IDeviceProvider.class;
	}

	public Class<?> getTargetType() {
		return IPCObject.class;
	}
}
