package de.obvara.security.method.common.signature;

import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.device.timestamp.device.TimestampTools;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Settings for AdES signatures: the timestamp device used when a conformance level requires a
 * timestamp and none is given. The last instance created is the active one.
 */
public class AdESEnvironment {

	static private AdESEnvironment Active = new AdESEnvironment();

	static public AdESEnvironment get() {
		return Active;
	}

	/**
	 * A device, device id or <code>null</code> for the default timestamp device.
	 */
	private Object defaultTimestampDevice;

	public AdESEnvironment() {
		super();
		Active = this;
	}

	/**
	 * A timestamp creator of the default timestamp device, or <code>null</code> if there is none.
	 *
	 * @throws IllegalStateException
	 *             if the configured device cannot be created
	 */
	public ITimestampCreator createDefaultTimestampCreator() {
		try {
			return TimestampTools.createTimestampCreator(getDefaultTimestampDevice());
		} catch (ObjectCreationException e) {
			throw new IllegalStateException("default timestamp device invalid", e);
		}
	}

	public Object getDefaultTimestampDevice() {
		return defaultTimestampDevice;
	}

	public void setDefaultTimestampDevice(Object defaultTimestampDevice) {
		this.defaultTimestampDevice = defaultTimestampDevice;
	}
}
