package de.obvara.security.device.common;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A filter implementation based on java script expressions.
 * 
 */
public class DeviceJSQuery extends AbstractJSQuery implements IDeviceFilter {
	/**
	 * Create an instance of {@link DeviceJSQuery}. The expression must obey to the
	 * syntax rules of java script. The following variables are defined in the
	 * script environment:
	 * <ul>
	 * <li>device : {@link IDevice}
	 * </ul>
	 * 
	 * @return A new instance of {@link DeviceJSQuery}.
	 * @throws ObjectCreationException
	 *             Creation or compilation of the expression failed.
	 */
	static public DeviceJSQuery create(String script)
			throws ObjectCreationException {
		// Any failure while building or compiling the script, runtime exceptions included, becomes
		// an ObjectCreationException.
		try {
			return new DeviceJSQuery(script);
		} catch (Exception e) {
			throw new ObjectCreationException(e);
		}
	}

	protected DeviceJSQuery(String script) {
		super(script);
	}

	public boolean accept(IDevice device) {
		// The device is exposed to the script as the variable "device" through a wrapper, and the
		// script's result decides acceptance.
		return queryObject("device", DeviceWrapper.create(device));
	}
}
