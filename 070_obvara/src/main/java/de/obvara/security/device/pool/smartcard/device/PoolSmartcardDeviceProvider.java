/*
 * Offers one shared provider of type "pool.smartcard". install adds that shared instance to the
 * global device provider registry and uninstall removes it. The public constructor lets more
 * instances exist, and those are not registered.
 */
package de.obvara.security.device.pool.smartcard.device;

import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;

/**
 * {@link PoolSmartcardDeviceProvider} create and manages {@link PoolSmartcardDevice}s.
 * 
 */
public class PoolSmartcardDeviceProvider extends CommonDeviceProvider {

	public static final String TYPE_POOLSMARTCARD = "pool.smartcard"; 

	private static PoolSmartcardDeviceProvider PROVIDER = new PoolSmartcardDeviceProvider();

	public static void install() {
		DeviceProviderRegistry.get().registerDeviceProvider(PROVIDER);
	}
	
	public static void uninstall() {
		DeviceProviderRegistry.get().unregisterDeviceProvider(PROVIDER);
	}

	public PoolSmartcardDeviceProvider() {
		super(TYPE_POOLSMARTCARD);
	}

}
