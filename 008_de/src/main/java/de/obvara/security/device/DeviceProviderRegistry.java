/*
 * Keeps one shared IDeviceProviderRegistry, created lazily on the first get() from the bean named
 * deviceProviderRegistry, or else as a new CompositeDeviceProvider.
 */
package de.obvara.security.device;

import de.obvara.security.device.common.CompositeDeviceProvider;
import de.obvara.tools.bean.BeanContainer;

/**
 * A bean based registry to get the Default provider.
 */
public class DeviceProviderRegistry {

	private static IDeviceProviderRegistry ACTIVE;

	public synchronized static IDeviceProviderRegistry get() {
		if (ACTIVE == null) {
			ACTIVE = (IDeviceProviderRegistry) BeanContainer.get()
					.lookupBean("deviceProviderRegistry",
							IDeviceProviderRegistry.class);
			if (ACTIVE == null) {
				ACTIVE = new CompositeDeviceProvider("deviceProviderRegistry");
			}
		}
		return ACTIVE;
	}

	/**
	 * Synchronized like get(); setting null makes the next get() resolve the registry again.
	 */
	public synchronized static void set(IDeviceProviderRegistry registry) {
		ACTIVE = registry;
	}
}
