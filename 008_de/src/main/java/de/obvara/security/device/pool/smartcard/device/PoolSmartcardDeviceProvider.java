/*
 * Device provider for the type key "pool.smartcard": the key goes to the common provider base, and
 * no behaviour is added.
 */
package de.obvara.security.device.pool.smartcard.device;

import de.obvara.security.device.common.CommonDeviceProvider;

public class PoolSmartcardDeviceProvider extends CommonDeviceProvider {

	public static final String TYPE_POOLSMARTCARD = "pool.smartcard";

	private static PoolSmartcardDeviceProvider PROVIDER = new PoolSmartcardDeviceProvider();

	public PoolSmartcardDeviceProvider() {
		super(TYPE_POOLSMARTCARD);
	}

}
