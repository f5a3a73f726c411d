/*
 * Turns a principal into an IPCHandle built from the path that DeviceTools.getPath gives for it.
 * It declares IPrincipal as its source type and IPCObject as its target type.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.ipc.IPCHandle;
import de.obvara.tools.ipc.IPCObject;

public class IPCObjectFromPrincipalConverter implements IConverter<IPrincipal, IPCHandle> {

	public IPCHandle convert(IPrincipal source) throws ConversionException {
		return new IPCHandle(DeviceTools.getPath(source));
	}

	public Class<?> getSourceType() {
		return IPrincipal.class;
	}

	public Class<?> getTargetType() {
		return IPCObject.class;
	}
}
