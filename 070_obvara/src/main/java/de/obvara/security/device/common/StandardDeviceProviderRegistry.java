package de.obvara.security.device.common;

import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IDeviceProviderRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The standard implementation of a DeviceProviderRegistry. The provider instances will not be released if they are
 * unregistered.
 */
public class StandardDeviceProviderRegistry implements IDeviceProviderRegistry {

	/**
	 * Keyed by provider id, so registering a second provider with the same id replaces the first.
	 */
	private Map<String, IDeviceProvider> deviceProviders = new HashMap<String, IDeviceProvider>();

	public StandardDeviceProviderRegistry() {
		super();
	}

	public List<IDeviceProvider<?>> getDeviceProviders() {
		// Returns a new list in HashMap order, which is unspecified.
		List<IDeviceProvider<?>> result = new ArrayList<IDeviceProvider<?>>();
		for (IDeviceProvider<?> deviceProvider : deviceProviders.values()) {
			result.add(deviceProvider);
		}
		return result;
	}

	public void clear() {
		deviceProviders.clear();
	}

	public IDeviceProvider lookupDeviceProvider(String id) {
		return deviceProviders.get(id);
	}

	public void registerDeviceProvider(IDeviceProvider deviceProvider) {
		deviceProviders.put(deviceProvider.getId(), deviceProvider);
	}

	public void unregisterDeviceProvider(IDeviceProvider deviceProvider) {
		// Removes whichever provider currently holds this id, even if it is a different instance.
		deviceProviders.remove(deviceProvider.getId());
	}

}
