package de.obvara.security.device.pool.smartcard.device;

import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.common.CommonDeviceProvider;

/**
 * A {@link PoolSmartcardDevice} is a abstraction of a generic certificate device
 * retrieved by a {@link IDeviceProvider} from a physical medium.
 * 
 */
public class PoolSmartcardDevice extends CommonDevice {

	/**
	 * Create a {@link PoolSmartcardDevice} providen by
	 * <code>providerType</code> and having a unique <code>id</code>.
	 * 
	 * @param providerType
	 * @param id
	 */
	public PoolSmartcardDevice(CommonDeviceProvider providerType, String id) {
		// Adds no behaviour of its own; the provider and id are kept by CommonDevice.
		super(providerType, id);
	}

}
