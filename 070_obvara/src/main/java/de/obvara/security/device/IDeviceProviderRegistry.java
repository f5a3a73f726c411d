package de.obvara.security.device;

import java.util.List;

/**
 * A global registry for {@link IDeviceProvider} instances.
 * 
 */
public interface IDeviceProviderRegistry {

	/**
	 * The list of all currently known {@link IDeviceProvider} instances.
	 * 
	 * @return The list of all currently known {@link IDeviceProvider}
	 *         instances.
	 */
	List<IDeviceProvider<?>> getDeviceProviders();

	/**
	 * Forget all registered device providers.
	 */
	void clear();

	/**
	 * The instance with the given {@code id}. Returns {@code null} if there is
	 * no instance registered for this {@code id}.
	 * 
	 * @param id The id of the requested provider
	 * 
	 * @return The {@link IDeviceProvider} or null
	 */
	IDeviceProvider lookupDeviceProvider(String id);

	/**
	 * Register {@link IDeviceProvider} instance.
	 * 
	 * @param deviceProvider The {@link IDeviceProvider} to add to the registry.
	 */
	void registerDeviceProvider(IDeviceProvider deviceProvider);

	/**
	 * Unregister {@link IDeviceProvider} instance.
	 * 
	 * @param deviceProvider The {@link IDeviceProvider} to remove from the
	 *            registry.
	 */
	void unregisterDeviceProvider(IDeviceProvider deviceProvider);

}
